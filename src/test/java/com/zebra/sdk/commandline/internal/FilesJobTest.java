package com.zebra.sdk.commandline.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.PrinterFtp;
import standin.PrinterStandIn;

/**
 * The ls, store, delete and get jobs through main, against the printer stand-in (and its FTP
 * side) on free loopback ports.
 */
public class FilesJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PrinterStandIn printer;
    private PrinterFtp ftp;
    private String raw;

    @Before
    public void startPrinter() throws Exception {
        printer = new PrinterStandIn(0, 0, -1);
        printer.start();
        ftp = new PrinterFtp(printer, 0, "secret");
        raw = "127.0.0.1:" + printer.getRawPort();
        System.setProperty("com.zebra.sdk.ftp.port", String.valueOf(ftp.getPort()));
    }

    @After
    public void stopPrinter() {
        ftp.stop();
        printer.stop();
        System.clearProperty("com.zebra.sdk.ftp.port");
    }

    @Test
    public void storeListGetAndDeleteFiles() throws Exception {
        File hello = tmp.newFile("hello.zpl");
        FileUtils.writeStringToFile(hello, "^XA^FDHello^FS^XZ", "UTF-8");
        File logo = tmp.newFile("logo.png");
        byte[] image = new byte[20000];
        // A fixed seed gives the same 20000 bytes on every run, so a failure can be reproduced.
        new Random(6).nextBytes(image);
        FileUtils.writeByteArrayToFile(logo, image);

        // A successful store prints nothing; without --name the file lands as E:HELLO.ZPL, as the
        // ls output below shows.
        assertEquals("", ZebraCommandLineAppTest.run("store", raw, hello.getPath()));
        assertEquals("", ZebraCommandLineAppTest.run("store", raw, logo.getPath(), "--name", "R:LOGO.PNG"));
        assertEquals(String.format("E:HELLO.ZPL%nR:LOGO.PNG%n"), ZebraCommandLineAppTest.run("ls", raw));
        assertArrayEquals(image, printer.getFile("R:LOGO.PNG"));
        // *.png matches R:LOGO.PNG despite the case difference, and -j prints a pretty-printed
        // JSON object.
        assertEquals(String.format("{%n  \"files\" : [ \"R:LOGO.PNG\" ]%n}%n"), ZebraCommandLineAppTest.run("ls", raw, "*.png", "-j"));
        // Storing files must not add anything to the print log.
        assertTrue(printer.getPrintLog().isEmpty());

        assertEquals("^XA^FDHello^FS^XZ", ZebraCommandLineAppTest.run("get", raw, "E:HELLO.ZPL"));
        File saved = new File(tmp.getRoot(), "saved.png");
        ZebraCommandLineAppTest.run("get", raw, "R:LOGO.PNG", "--save", saved.getPath());
        assertArrayEquals(image, FileUtils.readFileToByteArray(saved));
        File overFtp = new File(tmp.getRoot(), "ftp.png");
        // Fetched again with --password, which goes through the FTP server, the bytes must still
        // match exactly.
        ZebraCommandLineAppTest.run("get", raw, "R:LOGO.PNG", "--password", "secret", "--save", overFtp.getPath());
        assertArrayEquals(image, FileUtils.readFileToByteArray(overFtp));

        String deleted = ZebraCommandLineAppTest.run("delete", raw, "*.*", "-v");
        // endsWith leaves room for any earlier verbose lines before the summary.
        assertTrue(deleted, deleted.endsWith(String.format("Deleted 2 files:%n\tE:HELLO.ZPL%n\tR:LOGO.PNG%n")));
        assertEquals(String.format("No files found.%n"), ZebraCommandLineAppTest.run("ls", raw));
    }

    @Test
    public void refusedFtpLoginAndMissingFilesPrintOneLineErrors() throws Exception {
        printer.storeFile("E:LOGO.PNG", new byte[] { 1, 2, 3 });
        String out = ZebraCommandLineAppTest.run("get", raw, "E:LOGO.PNG", "--password", "wrong");
        // Splitting on the platform line separator gives exactly two lines: the FTP reply and the
        // help hint.
        assertEquals(Arrays.asList("530 Authentication failed.", "See 'help get' for usage and options, or use verbose option for more details."),
                Arrays.asList(out.split(System.lineSeparator())));
        out = ZebraCommandLineAppTest.run("get", raw, "E:NOSUCH.PNG", "--password", "secret");
        assertTrue(out, out.startsWith("550 ") && out.contains("See 'help get'"));
        out = ZebraCommandLineAppTest.run("get", raw, "E:NOSUCH.PNG");
        // Without --password, a missing file gives a raw-channel error rather than the FTP 550
        // reply.
        assertTrue(out, out.startsWith("Malformed response from printer for E:NOSUCH.PNG"));
        out = ZebraCommandLineAppTest.run("store", raw, new File(tmp.getRoot(), "nosuch.zpl").getPath());
        assertEquals(String.format("File does not exist.%nSee 'help store' for usage and options, or use verbose option for more details.%n"), out);
    }
}
