package com.zebra.sdk.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.TcpStatusConnection;
import com.zebra.sdk.commandline.internal.ConfigDefaultJobTest;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.operations.internal.SendJsonOperation;

import standin.PrinterStandIn;

/**
 * The printer tools of a Link-OS printer (labels, calibrate, defaults, reset, clock) against the
 * printer stand-in on free loopback ports.
 */
public class PrinterToolsTest {

    private PrinterStandIn printer;
    private Connection connection;

    @Before
    public void startPrinter() throws Exception {
        printer = new PrinterStandIn(0, 0, -1);
        printer.start();
    }

    @After
    public void stopPrinter() throws Exception {
        if (connection != null) {
            connection.close();
        }
        printer.stop();
    }

    /**
     * Keeps the connection in the field so teardown closes whichever connection the test opened
     * last.
     */
    private ZebraPrinterLinkOs open(Connection newConnection) throws Exception {
        connection = newConnection;
        connection.open();
        return ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connection));
    }

    @Test
    public void toolsReachThePrinterAndResetKeepsItsState() throws Exception {
        printer.storeFile("E:LOGO.GRF", new byte[] { 1 });
        printer.storeFile("R:X.ZPL", new byte[] { 1 });
        ZebraPrinterLinkOs p = open(new TcpConnection("127.0.0.1", printer.getRawPort()));
        p.calibrate();
        p.restoreDefaults();
        p.restoreNetworkDefaults();
        p.printConfigurationLabel();
        p.printNetworkConfigurationLabel();
        p.printDirectoryLabel();
        // ~WC is sent as a raw command and is expected to log a configuration label, as the
        // seventh entry shows.
        p.sendCommand("~WC");
        // The directory label lists E:LOGO.GRF but not R:X.ZPL, so only the E: drive is listed.
        ConfigDefaultJobTest.assertLog(printer, "Calibrated", "Restored printer defaults", "Restored network defaults",
                "Printed configuration label", "Printed network configuration label", "Printed directory label for E:*.*: E:LOGO.GRF",
                "Printed configuration label");

        printer.setSetting("media.printmode", "cutter");
        p.reset();
        // The reset drops the printer side, so the old connection is closed before reconnecting.
        connection.close();
        ConfigDefaultJobTest.assertLog(printer, "Calibrated", "Restored printer defaults", "Restored network defaults",
                "Printed configuration label", "Printed network configuration label", "Printed directory label for E:*.*: E:LOGO.GRF",
                "Printed configuration label", "Reset");
        // p is still the old printer on entry, and i == 0 forces at least one reconnect attempt.
        // Each refusal sets p to null and retries every 100 ms for up to 50 attempts before the
        // assertion fails.
        for (int i = 0; p == null || i == 0; i++) {
            try {
                p = open(new TcpConnection("127.0.0.1", printer.getRawPort()));
            } catch (ConnectionException down) {
                assertTrue(i < 50);
                p = null;
                Thread.sleep(100);
            }
        }
        assertEquals("cutter", p.getSettingValue("media.printmode"));
    }

    @Test
    public void clockTakesDateTimeOrBothStrictly() throws Exception {
        ZebraPrinterLinkOs p = open(new TcpConnection("127.0.0.1", printer.getRawPort()));
        // The accepted forms are MM-dd-yyyy HH:mm:ss, date alone or time alone.
        p.setClock("01-02-2030 10:11:12");
        p.setClock("12-31-2031");
        p.setClock("23:59:58");
        // Rejected: year-first order, February 30, a one-digit month, and time before date. Each
        // must throw before anything is sent.
        for (String wrong : new String[] { "2030-01-02", "02-30-2030", "1-02-2030", "10:11:12 01-02-2030" }) {
            try {
                p.setClock(wrong);
                fail(wrong);
            } catch (ZebraIllegalArgumentException expected) {
                // nothing sent
            }
        }
        // Date from the date-only call and time from the time-only call, so each partial call
        // changes only its own part and no rejected call reached the printer.
        assertEquals("12-31-2031", p.getSettingValue("rtc.date"));
        assertEquals("23:59:58", p.getSettingValue("rtc.time"));
    }

    @Test
    public void linePrintTakesTheDoLineOnRawAndJsonOnTheStatusChannel() throws Exception {
        printer.setSetting("device.languages", "line_print");
        ZebraPrinterLinkOs p = open(new TcpConnection("127.0.0.1", printer.getRawPort()));
        // In line print mode calibrate still works on the raw channel.
        p.calibrate();
        try {
            // The same JSON calibrate is refused on the raw channel; the log at the end shows it
            // did nothing.
            new SendJsonOperation(connection, PrinterLanguage.LINE_PRINT, "{}{\"zpl.calibrate\":\"\"}").execute();
            fail();
        } catch (ConnectionException expected) {
            // JSON is refused on the printing channel
        }
        try {
            p.printDirectoryLabel();
            fail();
        } catch (ConnectionException expected) {
            // no directory label in line print mode
        }
        connection.close();
        p = open(new TcpStatusConnection("127.0.0.1", printer.getStatusPort()));
        assertTrue(new SendJsonOperation(connection, PrinterLanguage.LINE_PRINT, "{}{\"media.printmode\":null}").execute()
                .contains("tear off"));
        p.restoreDefaults();
        // Only these two entries, so the refused JSON and the directory label logged nothing.
        ConfigDefaultJobTest.assertLog(printer, "Calibrated", "Restored printer defaults");
    }

    @Test
    public void afterSetConnectionTheToolsUseTheNewConnection() throws Exception {
        ZebraPrinterLinkOs p = open(new TcpConnection("127.0.0.1", printer.getRawPort()));
        Connection old = connection;
        connection = new TcpConnection("127.0.0.1", printer.getRawPort());
        connection.open();
        p.setConnection(connection);
        // Closing the old connection after setConnection means the next calls fail unless the
        // tools use the new one.
        old.close();
        p.printDirectoryLabel();
        p.setClock("10:00:00");
        // Nothing was stored, so the directory label lists no files after the colon.
        ConfigDefaultJobTest.assertLog(printer, "Printed directory label for E:*.*:");
        assertEquals("10:00:00", p.getSettingValue("rtc.time"));
    }
}
