package com.zebra.sdk.commandline.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.PrinterStandIn;

/**
 * The config and default jobs through main, against the printer stand-in on free loopback ports.
 */
public class ConfigDefaultJobTest {

    private PrinterStandIn printer;
    private String raw;

    @Before
    public void startPrinter() throws Exception {
        printer = new PrinterStandIn(0, 0, -1);
        printer.start();
        raw = "127.0.0.1:" + printer.getRawPort();
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    /** Waits for the stand-in to log as many entries as expected (labels get no reply), then compares. */
    public static void assertLog(PrinterStandIn printer, String... expected) throws InterruptedException {
        // Polls every 50 ms for at most 100 rounds, about 5 s, and stops early once the log has at
        // least as many entries as expected; the assertEquals after it then checks order and
        // content, so extra or reordered entries also fail.
        for (int i = 0; i < 100 && printer.getPrintLog().size() < expected.length; i++) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList(expected), printer.getPrintLog());
    }

    @Test
    public void configPrintsTheChosenLabels() throws Exception {
        ZebraCommandLineAppTest.run("config", raw);
        assertLog(printer, "Printed configuration label");

        String verbose = ZebraCommandLineAppTest.run("config", raw, "--all", "-v");
        assertTrue(verbose, verbose.contains("Printing default configuration label") && verbose.contains("Printing directory listing")
                && verbose.contains("Printing network configuration label"));
        // The log keeps growing over the whole test: the three entries from --all come after the
        // one from the first run.
        assertLog(printer, "Printed configuration label", "Printed configuration label", "Printed directory label for E:*.*:",
                "Printed network configuration label");
        String out = ZebraCommandLineAppTest.run("config", raw, "-c", "-n");
        assertTrue(out, out.startsWith("Only one of the following may be provided: -c/--config -n/--network -f/--files -a/--all")
                && out.contains("See 'help config'"));
        // The TCP_MULTI address reuses the port number from raw and adds the status port; -n must
        // append one more network label entry.
        ZebraCommandLineAppTest.run("config", "TCP_MULTI:127.0.0.1:" + raw.split(":")[1] + ":" + printer.getStatusPort(), "-n");
        assertLog(printer, "Printed configuration label", "Printed configuration label", "Printed directory label for E:*.*:",
                "Printed network configuration label", "Printed network configuration label");
    }

    @Test
    public void defaultRestoresPrinterNetworkOrBoth() {
        String[][] runs = { { "-p", "tear off", "10.0.0.5" }, { "-n", "cutter", "127.0.0.1" }, { "-a", "tear off", "127.0.0.1" } };
        // Each row is option, expected print mode and expected IP address. Both settings are reset
        // to non-default values before every run, so -p must restore only the print mode, -n only
        // the address, and -a both.
        for (String[] run : runs) {
            printer.setSetting("media.printmode", "cutter");
            printer.setSetting("ip.addr", "10.0.0.5");
            assertEquals("Must specify printer, network, or all option.", ZebraCommandLineAppTest.run("default", raw).trim());
            ZebraCommandLineAppTest.run("default", raw, run[0]);
            assertEquals(run[0], run[1], printer.getSetting("media.printmode"));
            assertEquals(run[0], run[2], printer.getSetting("ip.addr"));
        }
    }
}
