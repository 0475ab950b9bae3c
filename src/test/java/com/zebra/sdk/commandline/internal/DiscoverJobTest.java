package com.zebra.sdk.commandline.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.printer.discovery.NetworkDiscoverer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import standin.PrinterStandIn;

/**
 * The discover job through main, against the stand-in's discovery responder on a free loopback
 * port. Broadcast, multicast and the default search run only in a network namespace of its own.
 */
public class DiscoverJobTest {

    private static final String PORT_PROPERTY = "com.zebra.sdk.discovery.port";

    private PrinterStandIn printer;

    @Before
    public void startPrinter() throws Exception {
        printer = new PrinterStandIn(-1, -1, -1);
        printer.enableDiscovery(0, false);
        printer.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(printer.getDiscoveryPort()));
    }

    @After
    public void stopPrinter() {
        printer.stop();
        System.clearProperty(PORT_PROPERTY);
    }

    @Test
    public void subnetSearchListsThePrinter() {
        assertEquals("127.0.0.1", ZebraCommandLineAppTest.run("discover", "-s", "127.0.0.1", "-t", "500").trim());
    }

    @Test
    public void jsonAndXmlCarryTheSettingsOfTheMoment() throws Exception {
        JsonNode printers = new ObjectMapper().readTree(ZebraCommandLineAppTest.run("discover", "-s", "127.0.0.1", "-t", "500", "-j")).get("printers");
        assertEquals(1, printers.size());
        assertEquals(printer.getSetting("device.unique_id"), printers.get(0).get("SERIAL_NUMBER").asText());

        printer.setSetting("device.unique_id", "XXRJ123456");
        String xml = ZebraCommandLineAppTest.run("discover", "-s", "127.0.0.1", "-t", "500", "-x");
        assertTrue(xml, xml.contains("<PRINTERS>") && xml.contains("<SERIAL_NUMBER>XXRJ123456</SERIAL_NUMBER>"));
    }

    @Test
    public void directedBroadcastAndRangeFindItAndNoAnswerSaysSo() {
        assertEquals("127.0.0.1", ZebraCommandLineAppTest.run("discover", "-r", "127.255.255.255", "-t", "500").trim());
        assertEquals("127.0.0.1", ZebraCommandLineAppTest.run("discover", "-s", "127.0.0.1-3", "-t", "500").trim());
        printer.stop();
        assertEquals("No printers found.", ZebraCommandLineAppTest.run("discover", "-s", "127.0.0.1", "-t", "300").trim());
    }

    @Test
    public void mistakesPrintOneLineAndTheHelpHint() {
        String seeHelp = "See 'help discover' for usage and options, or use verbose option for more details.";
        // The ranges have three octets, an octet of 300, and a range running from 9 down to 3; the
        // exact match means each prints only the message line and the help hint.
        for (String range : new String[] {"127.0.0", "127.0.0.300", "127.0.0.9-3"}) {
            assertEquals(String.format("Invalid subnet range: %s%n%s%n", range, seeHelp), ZebraCommandLineAppTest.run("discover", "-s", range));
        }
        assertTrue(ZebraCommandLineAppTest.run("discover", "-s", "127.0.0.1", "-l").startsWith("Only one of the following may be provided"));
    }

    @Test
    public void shortAndForeignRepliesAreIgnoredAndEachAddressIsReportedOnce() throws Exception {
        final DatagramSocket fake = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        System.setProperty(PORT_PROPERTY, String.valueOf(fake.getLocalPort()));
        byte[] valid = new byte[85];
        System.arraycopy(new byte[] {0x3A, 0x2C, 0x2E, 0x03}, 0, valid, 0, 4);
        valid[72] = 127;
        valid[75] = 9;
        byte[] foreign = valid.clone();
        foreign[3] = 4;
        byte[] tooShort = Arrays.copyOf(valid, 83);
        tooShort[75] = 7;
        // The two replies that must be rejected are sent before valid, which is sent twice, so the
        // expected list checks the rejections and that a repeated address is reported only once.
        final byte[][] replies = {tooShort, foreign, valid, valid};
        Thread answer = new Thread() {
            @Override
            public void run() {
                try {
                    DatagramPacket request = new DatagramPacket(new byte[16], 16);
                    // Receiving the search's request first gives the sender's socket address, so
                    // the replies go back to it.
                    fake.receive(request);
                    for (byte[] reply : replies) {
                        fake.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // the search sees no reply
                }
            }
        };
        answer.start();
        final List<String> calls = new ArrayList<String>();
        NetworkDiscoverer.subnetSearch(new DiscoveryHandler() {
            public void foundPrinter(DiscoveredPrinter found) {
                calls.add(found.address);
            }

            public void discoveryFinished() {
                calls.add("finished");
            }

            public void discoveryError(String message) {
                calls.add(message);
            }
        }, "127.0.0.1", 500);
        fake.close();
        // The list is read right after subnetSearch returns and must already end with finished;
        // any discoveryError message would also land in it and fail the comparison.
        assertEquals(Arrays.asList("127.0.0.9", "finished"), calls);
    }

    @Test
    public void broadcastMulticastAndDefaultSearchInOwnNamespace() throws Exception {
        // If the namespace cannot be added, for lack of the ip tool or of rights, exec returns
        // null and the test is skipped.
        String ns = "disco" + System.nanoTime() % 100000;
        Assume.assumeNotNull(exec("ip", "netns", "add", ns));
        Process standIn = null;
        try {
            exec("ip", "netns", "exec", ns, "ip", "link", "set", "lo", "up", "multicast", "on");
            exec("ip", "netns", "exec", ns, "ip", "route", "add", "224.0.0.0/4", "dev", "lo", "src", "127.0.0.1");
            exec("ip", "netns", "exec", ns, "ip", "route", "add", "default", "dev", "lo", "src", "127.0.0.1");
            String java = System.getProperty("java.home") + "/bin/java";
            String cp = System.getProperty("java.class.path");
            standIn = new ProcessBuilder("ip", "netns", "exec", ns, java, "-cp", cp, "standin.PrinterStandIn",
                    "--discovery-any", "4201").redirectErrorStream(true).start();
            String listening = new BufferedReader(new InputStreamReader(standIn.getInputStream(), "UTF-8")).readLine();
            assertTrue(listening, listening.startsWith("Printer stand-in listening"));
            for (String[] options : new String[][] {{"-l", "-t", "1000"}, {"-m", "1"}, {}}) {
                List<String> command = new ArrayList<String>(Arrays.asList("ip", "netns", "exec", ns, java, "-cp", cp,
                        ZebraCommandLineApp.class.getName(), "discover"));
                command.addAll(Arrays.asList(options));
                assertEquals(Arrays.toString(options), "127.0.0.1", exec(command.toArray(new String[0])).trim());
            }
        } finally {
            if (standIn != null) {
                standIn.destroy();
            }
            exec("ip", "netns", "del", ns);
        }
    }

    /** Runs a command; its standard output, or null if it fails or cannot start. */
    private static String exec(String... command) throws Exception {
        Process process;
        try {
            process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        } catch (IOException e) {
            return null;
        }
        String out = IOUtils.toString(process.getInputStream(), "UTF-8");
        // Standard output is read to its end before waitFor, so a chatty command cannot block on a
        // full pipe; a non-zero exit, like a failed start, gives null.
        return process.waitFor() == 0 ? out : null;
    }
}
