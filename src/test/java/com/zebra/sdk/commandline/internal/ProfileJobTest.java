package com.zebra.sdk.commandline.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.util.internal.ZipUtil;

import standin.PrinterStandIn;

/**
 * The loadprofile and loadbackup jobs through main: a profile or backup made by the library on stand-in B is
 * loaded into stand-in A.
 */
public class ProfileJobTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PrinterStandIn a;
    private PrinterStandIn b;
    private String rawA;

    @Before
    public void startPrinters() throws Exception {
        a = new PrinterStandIn(0, 0, 0);
        a.start();
        b = new PrinterStandIn(0, 0, 0);
        b.start();
        rawA = "127.0.0.1:" + a.getRawPort();
        a.storeFile("E:A.ZPL", "^XA^XZ".getBytes());
        a.storeFile("R:A.ZPL", "^XA^FDa^XZ".getBytes());
        // A distinct firmware name on A lets the tests check that loading a profile leaves
        // appl.name alone.
        a.setSetting("appl.name", "A-FIRMWARE");
        b.storeFile("E:B.ZPL", "^XA^FDb^XZ".getBytes());
        b.storeFile("R:B.ZPL", "^XA^FDbr^XZ".getBytes());
        b.setSetting("zpl.label_length", "1000");
    }

    @After
    public void stopPrinters() {
        a.stop();
        b.stop();
    }

    private String create(boolean backup) throws Exception {
        File file = folder.newFile(backup ? "b.zprofile" : "p.zprofile");
        Connection connection = ConnectionBuilder.build("127.0.0.1:" + b.getRawPort());
        connection.open();
        // Closed in finally, even when making the file fails.
        try {
            ZebraPrinterLinkOs printer = ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connection));
            if (backup) {
                printer.createBackup(file.getPath());
            } else {
                printer.createProfile(file.getPath());
            }
        } finally {
            connection.close();
        }
        return file.getPath();
    }

    /** Waits for the stand-in to take in what was written last (stores get no reply), then compares. */
    private static void assertState(PrinterStandIn printer, String labelLength, String... files) throws InterruptedException {
        // Up to 100 rounds of 50 ms, stopping once both the ordered file list and the label length
        // match; the asserts after it then report whichever still differs.
        for (int i = 0; i < 100 && !(printer.getFileNames().equals(Arrays.asList(files)) && labelLength.equals(printer.getSetting("zpl.label_length"))); i++) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList(files), printer.getFileNames());
        assertEquals(labelLength, printer.getSetting("zpl.label_length"));
    }

    @Test
    public void loadProfileGivesAThePrintersWritableSettingsAndFlashFiles() throws Exception {
        String profile = create(false);
        // The profile holds settings.json and only B's E: file; R:B.ZPL is left out.
        assertEquals(Arrays.asList("settings.json", "E:B.ZPL"), new ZipUtil(profile).getEntryNames());
        String settings = new String(new ZipUtil(profile).extractEntry("settings.json"), StandardCharsets.UTF_8);
        // appl.name is not saved, so loading cannot change the target's firmware name.
        assertFalse(settings, settings.contains("appl.name"));

        assertEquals("", ZebraCommandLineAppTest.run("loadprofile", rawA, profile, "--dClone"));
        // With --dClone, B's E: file replaces A's E:A.ZPL while R:A.ZPL stays, and B's label
        // length comes along.
        assertState(a, "1000", "E:B.ZPL", "R:A.ZPL");
        assertArrayEquals(b.getFile("E:B.ZPL"), a.getFile("E:B.ZPL"));
        assertEquals("A-FIRMWARE", a.getSetting("appl.name"));

        a.storeFile("E:A.ZPL", "^XA^XZ".getBytes());
        // E:A.ZPL is stored again first; --dNone keeps it beside E:B.ZPL, and --dAll then leaves
        // only E:B.ZPL, removing R:A.ZPL too.
        ZebraCommandLineAppTest.run("loadprofile", rawA, profile, "--dNone");
        assertState(a, "1000", "E:A.ZPL", "E:B.ZPL", "R:A.ZPL");
        ZebraCommandLineAppTest.run("loadprofile", rawA, profile, "--dAll");
        assertState(a, "1000", "E:B.ZPL");
    }

    @Test
    public void loadBackupGivesAThePrintersFilesOnEveryDrive() throws Exception {
        String backup = create(true);
        // Unlike the profile, the backup includes the R: drive.
        assertTrue(new ZipUtil(backup).getEntryNames().contains("R:B.ZPL"));
        assertEquals("", ZebraCommandLineAppTest.run("loadbackup", rawA, backup));
        // A's own files on both drives give way to B's.
        assertState(a, "1000", "E:B.ZPL", "R:B.ZPL");
        assertArrayEquals(b.getFile("R:B.ZPL"), a.getFile("R:B.ZPL"));
    }

    @Test
    public void supplementGoesOverTheRawChannelOnly() throws Exception {
        File profile = folder.newFile("s.zprofile");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(profile));
        zip.putNextEntry(new ZipEntry("profileSupplement.txt"));
        zip.write("! U1 setvar \"zpl.label_length\" \"777\"\r\n".getBytes());
        zip.close();

        // A profile holding only the supplement fails over a status connection, and A's label
        // length stays 1218.
        String out = ZebraCommandLineAppTest.run("loadprofile", "TCP_STATUS:127.0.0.1:" + a.getStatusPort(), profile.getPath());
        assertTrue(out, out.startsWith("Supplemental data cannot be sent over the status channel\nSee 'help loadprofile'"));
        assertEquals("1218", a.getSetting("zpl.label_length"));
        ZebraCommandLineAppTest.run("loadprofile", rawA, profile.getPath());
        // Over the raw channel the supplement's setvar takes effect and the files stay as they
        // were.
        assertState(a, "777", "E:A.ZPL", "R:A.ZPL");
    }

    @Test
    public void badFilesAndPrintersGiveOneLineEach() throws Exception {
        File notZip = folder.newFile("n.zprofile");
        Files.write(notZip.toPath(), "not a zip".getBytes());
        // outs[2] runs only after A stops reporting a Link-OS version, so the same file now fails
        // on the printer check.
        String[] outs = {ZebraCommandLineAppTest.run("loadprofile", rawA, "missing.zprofile"),
                ZebraCommandLineAppTest.run("loadbackup", rawA, notZip.getPath()), null};
        a.setSetting("appl.link_os_version", "?");
        outs[2] = ZebraCommandLineAppTest.run("loadbackup", rawA, notZip.getPath());
        assertTrue(outs[0], outs[0].startsWith("File missing.zprofile does not exist\nSee 'help loadprofile'"));
        assertTrue(outs[2], outs[2].startsWith("The printer is not a Link-OS printer\nSee 'help loadbackup'"));
        for (String out : outs) {
            // Each failure prints exactly two lines: the message and the help hint.
            assertEquals(out, 2, out.split("\n").length);
        }
        // None of the failed loads changed A's files or label length.
        assertState(a, "1218", "E:A.ZPL", "R:A.ZPL");
    }
}
