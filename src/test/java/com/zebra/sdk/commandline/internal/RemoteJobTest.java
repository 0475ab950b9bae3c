package com.zebra.sdk.commandline.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;

import standin.PortalStandIn;
import standin.PrinterStandIn;

/**
 * The status job over the remote connection types, through the portal stand-in relaying to the
 * printer stand-in, both on free loopback ports.
 */
public class RemoteJobTest {

    private PrinterStandIn printer;
    private PortalStandIn portal;
    /**
     * Serial number and portal port joined by a colon, for example "SIN000000001:50123", the form
     * every remote prefix takes.
     */
    private String id;

    @Before
    public void startPrinterAndPortal() throws Exception {
        // LocateRegistry.getRegistry(port) dials the local host's address; the portal listens on 127.0.0.1 only.
        assumeTrue("the host name does not resolve to loopback, so the SDK would not reach the portal stand-in",
                InetAddress.getLocalHost().isLoopbackAddress());
        printer = new PrinterStandIn(0, 0, -1);
        printer.start();
        portal = new PortalStandIn();
        portal.addPrinter("SIN000000001", "127.0.0.1", printer.getRawPort(), printer.getStatusPort());
        // The return value of start(0) is used as the port in the id, so port 0 asks for any free
        // port.
        id = "SIN000000001:" + portal.start(0);
    }

    @After
    public void stop() {
        // portal stays null when the assumption in setup skips the test. It is assigned after
        // printer, so a non-null portal means both need stopping.
        if (portal != null) {
            portal.stop();
            printer.stop();
        }
    }

    @Test
    public void statusReadsThePrinterThroughThePortal() {
        assertEquals("Ready to print", ZebraCommandLineAppTest.run("status", "REMOTE:" + id).trim());

        printer.setSetting("head.latch", "open");
        // The lower-case prefix checks that the connection type is matched without regard to case.
        assertEquals("Not ready to print: Head open", ZebraCommandLineAppTest.run("status", "remote:" + id).trim());

        String lines = ZebraCommandLineAppTest.run("status", "REMOTE_STATUS:" + id, "-p");
        assertTrue(lines, lines.startsWith("Not ready to print\nHead open\n"));

        String odometer = ZebraCommandLineAppTest.run("status", "REMOTE_MULTI:" + id, "-o");
        assertTrue(odometer, odometer.contains("odometer.latch_open_count : 1"));
    }

    @Test
    public void aReplyReadInPartsIsWhole() throws Exception {
        for (String prefix : new String[] { "REMOTE:", "REMOTE_STATUS:" }) {
            Connection connection = ConnectionBuilder.build(prefix + id);
            connection.open();
            connection.write("! U1 getvar \"device.friendly_name\"\r\n".getBytes());
            // Waits up to 500 × 10 ms = 5 s for all 9 bytes of the quoted reply ("STANDIN" plus
            // its two quotes) before reading.
            for (int i = 0; i < 500 && connection.bytesAvailable() < 9; i++) {
                Thread.sleep(10);
            }
            // Reads one char, then 3 bytes, then the rest, so the reply must come back whole when
            // taken in three separate reads.
            String reply = (char) connection.readChar() + new String(connection.read(3)) + new String(connection.read());
            assertEquals(prefix, "\"STANDIN\"", reply);
            connection.close();
        }
    }

    @Test
    public void unknownPrinterPortStatusAndNoPortalPrintOneLineErrors() throws Exception {
        // The substring keeps the leading colon, so "SIN000000001:50123" gives ":50123" and the
        // next line builds "REMOTE:NOSUCH:50123".
        String port = id.substring(id.indexOf(':'));
        assertTrue(ZebraCommandLineAppTest.run("status", "REMOTE:NOSUCH" + port).startsWith("Printer NOSUCH is not connected"));
        // The ports option (-r) is expected to need a direct network connection and to fail on a
        // remote one.
        assertTrue(ZebraCommandLineAppTest.run("status", "REMOTE:" + id, "-r").startsWith("This needs a network connection"));

        // Binds a free loopback port and closes it at once, so no listener is expected there and
        // the connection is refused.
        ServerSocket unused = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        unused.close();
        String refused = ZebraCommandLineAppTest.run("status", "REMOTE:SIN000000001:" + unused.getLocalPort());
        assertTrue(refused, refused.startsWith("Connection refused to host: 127.0.0.1"));
    }
}
