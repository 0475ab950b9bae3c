package com.zebra.sdk.commandline.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelTcpConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.printer.FirmwareUpdateHandler;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.printer.internal.FirmwareUtil;

import standin.PrinterStandIn;

/**
 * The update job and the library's firmware calls against the printer stand-in on free loopback ports.
 */
public class FirmwareUpdateJobTest implements FirmwareUpdateHandler {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PrinterStandIn printer;
    private String raw;
    private String firmware;
    /**
     * Callbacks in arrival order, compared through toString, for example "[progress 100, complete,
     * online V85.20.20Z]".
     */
    private final List<String> events = new ArrayList<String>();
    private ZebraPrinterLinkOs onlinePrinter;

    @Before
    public void startPrinter() throws Exception {
        printer = new PrinterStandIn(0, 0, -1);
        printer.start();
        raw = "127.0.0.1:" + printer.getRawPort();
        File file = tmp.newFile("V85.20.20Z.zpl");
        // ISO-8859-1 writes each char as one byte, so the file holds exactly the header line and
        // the sixteen characters after it.
        FileUtils.writeStringToFile(file, "! FIRMWARE V85.20.20Z 16\r\n0123456789ABCDEF", "ISO-8859-1");
        firmware = file.getPath();
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    @Test
    public void updateSendsTheFileAndReconnectsOnlyWhenVersionsDifferOrForced() {
        // no -t: the default timeout outlasts the 3 s restart
        String out = ZebraCommandLineAppTest.run("update", raw, firmware, "-v");
        assertTrue(out, out.contains("Current printer firmware is V85.20.19Z, upgrading to V85.20.20Z...") && out.contains("100%")
                && out.contains("complete") && out.contains("online with firmware version V85.20.20Z"));
        assertEquals("V85.20.20Z", printer.getSetting("appl.name"));

        out = ZebraCommandLineAppTest.run("update", raw, firmware, "-v");
        assertTrue(out, out.contains("Printer is up to date with firmware version V85.20.20Z, not updating printer.")
                && out.contains("Send with -f option"));
        // When the versions match nothing is sent, so no received line appears.
        assertFalse(out, out.contains("received"));

        // A 100 ms restart keeps the forced run short.
        printer.setRestartMillis(100);
        out = ZebraCommandLineAppTest.run("update", raw, firmware, "-f", "-v");
        assertTrue(out, out.contains("received") && out.contains("online with firmware version V85.20.20Z"));

        // a printer that is not back within -t: the command fails, without -v too
        printer.setRestartMillis(5000);
        // A 5 s restart against a 1000 ms -t must fail, and the error shows even without -v.
        out = ZebraCommandLineAppTest.run("update", raw, firmware, "-f", "-t", "1000");
        assertTrue(out, out.contains("Timed out waiting for the printer to come back online") && out.contains("See 'help update'"));
    }

    @Test
    public void libraryUpdatesOverMultichannelAndSkipsEqualVersionsOrMissingFiles() throws Exception {
        printer.setRestartMillis(100);
        ZebraPrinterLinkOs linkOs = printerOn("TCP_MULTI:" + raw + ":" + printer.getStatusPort());
        linkOs.updateFirmwareUnconditionally(firmware, 20000, this);
        // A single progress event at 100, then completion, then the version reported by the
        // reconnected printer.
        assertEquals("[progress 100, complete, online V85.20.20Z]", events.toString());
        // The printer handed to printerOnline uses a multichannel connection again.
        assertTrue(onlinePrinter.getConnection() instanceof MultichannelTcpConnection);

        events.clear();
        // The version now matches, so this call adds no events; a missing file then throws
        // FileNotFoundException, and the catch checks that events is still empty.
        onlinePrinter.updateFirmware(firmware, this);
        try {
            onlinePrinter.updateFirmware(new File(tmp.getRoot(), "nothere.zpl").getPath(), this);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("[]", events.toString());
        }
        onlinePrinter.getConnection().close();
    }

    @Test
    public void statusConnectionOrLateRestartFails() throws Exception {
        try {
            // Refused over a status-only connection, and appl.name still at the old version shows
            // that no update took place.
            printerOn("TCP_STATUS:127.0.0.1:" + printer.getStatusPort()).updateFirmwareUnconditionally(firmware, this);
            fail();
        } catch (ConnectionException e) {
            assertEquals("A status connection cannot be reestablished", e.getMessage());
            assertEquals("V85.20.19Z", printer.getSetting("appl.name"));
        }
        printer.setRestartMillis(5000);
        try {
            printerOn(raw).updateFirmwareUnconditionally(firmware, 1000, this);
            fail();
        } catch (TimeoutException e) {
            // The file was sent and completed, but with a 5 s restart against 1000 ms no online
            // event comes before the TimeoutException.
            assertEquals("[progress 100, complete]", events.toString());
        }
    }

    @Test
    public void firmwareVersionsAreReadFromTheHeaderAndMatchedLoosely() {
        // The version is the word after "! FIRMWARE" on the first line; other content or an empty
        // stream gives an empty string.
        assertEquals("V85.20.20Z", FirmwareUtil.extractFirmwareVersion(new ByteArrayInputStream("! FIRMWARE V85.20.20Z 3\r\nabc".getBytes())));
        assertEquals("", FirmwareUtil.extractFirmwareVersion(new ByteArrayInputStream("^XA^XZ\r\n".getBytes())));
        assertEquals("", FirmwareUtil.extractFirmwareVersion(new ByteArrayInputStream(new byte[0])));
        // Matching ignores case and surrounding spaces, but two empty versions do not match, so a
        // file without a header is not treated as up to date.
        assertTrue(FirmwareUtil.firmwareVersionsMatch(" v85.20.20z ", "V85.20.20Z"));
        assertFalse(FirmwareUtil.firmwareVersionsMatch("V85.20.19Z", "V85.20.20Z"));
        assertFalse(FirmwareUtil.firmwareVersionsMatch("", ""));
    }

    private static ZebraPrinterLinkOs printerOn(String connectionString) throws Exception {
        Connection connection = ConnectionBuilder.build(connectionString);
        connection.open();
        return ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connection));
    }

    @Override
    public void printerOnline(ZebraPrinterLinkOs printer, String currentFirmwareVersion) {
        onlinePrinter = printer;
        events.add("online " + currentFirmwareVersion);
    }

    @Override
    public void firmwareDownloadComplete() {
        events.add("complete");
    }

    @Override
    public void progressUpdate(int percentComplete, int bytesSoFar) {
        events.add("progress " + percentComplete);
    }
}
