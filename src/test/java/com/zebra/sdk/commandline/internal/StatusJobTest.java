package com.zebra.sdk.commandline.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.PrinterStandIn;

/**
 * The status job through main, against the printer stand-in on free loopback ports.
 */
public class StatusJobTest {

    private PrinterStandIn printer;
    /**
     * host:port of the raw channel, reused by most runs.
     */
    private String raw;

    @Before
    public void startPrinter() throws Exception {
        printer = new PrinterStandIn(0, 0, 0);
        printer.start();
        raw = "127.0.0.1:" + printer.getRawPort();
        System.setProperty("com.zebra.sdk.snmp.port", String.valueOf(printer.getSnmpPort()));
    }

    @After
    public void stopPrinter() {
        printer.stop();
        System.clearProperty("com.zebra.sdk.snmp.port");
    }

    @Test
    public void statusReadsThePrinterOverEachConnectionForm() {
        assertEquals("Ready to print", ZebraCommandLineAppTest.run("status", raw).trim());

        printer.setSetting("head.latch", "open");
        printer.setSetting("media.status", "out");
        // Two faults set together are expected joined with ", " after the colon, in this order.
        assertEquals("Not ready to print: Head open, Paper out", ZebraCommandLineAppTest.run("status", raw, "--tcp").trim());

        String statusChannel = "TCP_STATUS:127.0.0.1:" + printer.getStatusPort();
        String lines = ZebraCommandLineAppTest.run("status", statusChannel, "-p");
        // The -p option is expected to put each fault on its own line.
        assertTrue(lines, lines.contains("\nHead open") && lines.contains("\nPaper out"));

        printer.setSetting("odometer.total_label_count", "42");
        String multi = "TCP_MULTI:127.0.0.1:" + printer.getRawPort() + ":" + printer.getStatusPort();
        assertTrue(ZebraCommandLineAppTest.run("status", multi, "-o").contains("odometer.total_label_count : 42"));

        String ports = ZebraCommandLineAppTest.run("status", raw, "-r");
        assertTrue(ports, ports.contains(printer.getRawPort() + " LISTEN") && ports.contains(printer.getStatusPort() + " LISTEN"));
    }

    @Test
    public void unreachablePrinterAndUnknownStringPrintOneLineErrors() {
        printer.stop();
        String out = ZebraCommandLineAppTest.run("status", raw);
        assertTrue(out, out.startsWith("Could not connect to device") && out.contains("See 'help status'"));
        assertTrue(ZebraCommandLineAppTest.run("status", "USB_DIRECT:ZD420 x").startsWith("No connection type understands"));
    }
}
