package com.zebra.sdk.printer.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds printers on the network. Every search reports to the handler and ends with
 * discoveryFinished() or discoveryError(String).
 */
public class NetworkDiscoverer {

    /** The multicast group on which printers listen for discovery requests. */
    public static final String MULTICAST_GROUP = "224.0.1.55";

    /** The UDP discovery port used instead of 4201 when this system property is set. */
    private static final String PORT_PROPERTY = "com.zebra.sdk.discovery.port";

    private static final String LOCAL_BROADCAST = "255.255.255.255";
    private static final byte[] REQUEST = { 0x2E, 0x2C, 0x3A, 0x01, 0x00, 0x00 };
    private static final byte[] REPLY_HEADER = { 0x3A, 0x2C, 0x2E, 0x03 };
    /** The system name, the last field of a reply, starts here; shorter replies are ignored. */
    private static final int SYSTEM_NAME_OFFSET = 84;
    private static final int DEFAULT_HOPS = 1;
    private static final int DEFAULT_WAIT = 5000;
    /** "a.b.c.d", "a.b.c.*" or "a.b.c.d-e". */
    private static final Pattern SUBNET_RANGE = Pattern.compile("((?:\\d{1,3}\\.){3})(?:\\*|(\\d{1,3})(?:-(\\d{1,3}))?)");

    private NetworkDiscoverer() {
    }

    /**
     * Sends a multicast discovery request.
     *
     * @param discoveryHandler Receives the printers found.
     * @param hops             The number of router hops the request may travel.
     * @throws DiscoveryException if the discovery cannot start.
     */
    public static void multicast(DiscoveryHandler discoveryHandler, int hops) throws DiscoveryException {
        search(discoveryHandler, addresses(MULTICAST_GROUP), hops, DEFAULT_WAIT);
    }

    /**
     * Sends a discovery request to the local broadcast address.
     *
     * @param discoveryHandler Receives the printers found.
     * @param waitForResponsesTimeout How long to wait for answers, in ms.
     * @throws DiscoveryException if the discovery cannot start.
     */
    public static void localBroadcast(DiscoveryHandler discoveryHandler, int waitForResponsesTimeout) throws DiscoveryException {
        search(discoveryHandler, addresses(LOCAL_BROADCAST), DEFAULT_HOPS, waitForResponsesTimeout);
    }

    /**
     * Sends a discovery request to every address of a subnet.
     *
     * @param discoveryHandler Receives the printers found.
     * @param subnetRange      The subnet to search, e.g. "10.14.4.*" or "10.14.4.1-50".
     * @param waitForResponsesTimeout How long to wait for answers, in ms.
     * @throws DiscoveryException if the discovery cannot start.
     */
    public static void subnetSearch(DiscoveryHandler discoveryHandler, String subnetRange, int waitForResponsesTimeout) throws DiscoveryException {
        search(discoveryHandler, subnetAddresses(subnetRange), DEFAULT_HOPS, waitForResponsesTimeout);
    }

    /**
     * Sends a discovery request to the broadcast address of a subnet.
     *
     * @param discoveryHandler Receives the printers found.
     * @param ipAddress        An address of the subnet, e.g. "10.14.4.255".
     * @param waitForResponsesTimeout How long to wait for answers, in ms.
     * @throws DiscoveryException if the discovery cannot start.
     */
    public static void directedBroadcast(DiscoveryHandler discoveryHandler, String ipAddress, int waitForResponsesTimeout) throws DiscoveryException {
        search(discoveryHandler, addresses(ipAddress), DEFAULT_HOPS, waitForResponsesTimeout);
    }

    /**
     * Runs the default discovery.
     *
     * @param discoveryHandler Receives the printers found.
     * @throws DiscoveryException if the discovery cannot start.
     */
    public static void findPrinters(DiscoveryHandler discoveryHandler) throws DiscoveryException {
        search(discoveryHandler, addresses(LOCAL_BROADCAST, MULTICAST_GROUP), DEFAULT_HOPS, DEFAULT_WAIT);
    }

    /**
     * Sends the request to each target, then hands every printer that answers within the wait to
     * the handler, once per address, and ends with discoveryFinished or discoveryError.
     */
    private static void search(DiscoveryHandler handler, List<InetAddress> targets, int hops, int wait) throws DiscoveryException {
        int port = Integer.parseInt(System.getProperty(PORT_PROPERTY, "4201"));
        MulticastSocket socket;
        try {
            socket = new MulticastSocket();
        } catch (IOException e) {
            throw new DiscoveryException(e.getMessage());
        }
        try {
            socket.setBroadcast(true);
            socket.setTimeToLive(hops);
            for (InetAddress target : targets) {
                socket.send(new DatagramPacket(REQUEST, REQUEST.length, target, port));
            }
            Set<String> found = new HashSet<String>();
            long end = System.currentTimeMillis() + wait;
            for (long left = wait; left > 0; left = end - System.currentTimeMillis()) {
                DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
                socket.setSoTimeout((int) left);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    break;
                }
                DiscoveredPrinterNetwork printer = toPrinter(reply.getData(), reply.getLength());
                if (printer != null && found.add(printer.address)) {
                    handler.foundPrinter(printer);
                }
            }
        } catch (IOException e) {
            handler.discoveryError(e.getMessage());
            return;
        } finally {
            socket.close();
        }
        handler.discoveryFinished();
    }

    private static List<InetAddress> addresses(String... names) throws DiscoveryException {
        List<InetAddress> addresses = new ArrayList<InetAddress>();
        for (String name : names) {
            try {
                addresses.add(InetAddress.getByName(name));
            } catch (UnknownHostException e) {
                throw new DiscoveryException("Invalid address: " + name);
            }
        }
        return addresses;
    }

    private static List<InetAddress> subnetAddresses(String subnetRange) throws DiscoveryException {
        Matcher matcher = SUBNET_RANGE.matcher(subnetRange);
        if (!matcher.matches()) {
            throw new DiscoveryException("Invalid subnet range: " + subnetRange);
        }
        String prefix = matcher.group(1);
        int first = 1;
        int last = 254;
        if (matcher.group(2) != null) {
            first = Integer.parseInt(matcher.group(2));
            last = matcher.group(3) == null ? first : Integer.parseInt(matcher.group(3));
        }
        for (String octet : (prefix + last).split("\\.")) {
            if (Integer.parseInt(octet) > 255 || first > last) {
                throw new DiscoveryException("Invalid subnet range: " + subnetRange);
            }
        }
        String[] names = new String[last - first + 1];
        for (int i = first; i <= last; i++) {
            names[i - first] = prefix + i;
        }
        return addresses(names);
    }

    /** Reads a reply (fields at fixed offsets, text NUL-padded); null if it is short or not a reply. */
    private static DiscoveredPrinterNetwork toPrinter(byte[] data, int length) {
        if (length < SYSTEM_NAME_OFFSET) {
            return null;
        }
        for (int i = 0; i < REPLY_HEADER.length; i++) {
            if (data[i] != REPLY_HEADER[i]) {
                return null;
            }
        }
        Map<String, String> items = new LinkedHashMap<String, String>();
        items.put("PRODUCT_NUMBER", text(data, 4, 8));
        items.put("PRODUCT_NAME", text(data, 12, 20));
        items.put("DATE_CODE", text(data, 32, 7));
        items.put("FIRMWARE_VER", text(data, 39, 10));
        StringBuilder mac = new StringBuilder();
        for (int i = 54; i < 60; i++) {
            mac.append(String.format(i > 54 ? ":%02X" : "%02X", data[i] & 0xFF));
        }
        items.put("HARDWARE_ADDRESS", mac.toString());
        // the serial number field is 10 bytes; the 2 zero bytes after it also hold longer ones
        items.put("SERIAL_NUMBER", text(data, 60, 12));
        items.put("ADDRESS", ip(data, 72));
        items.put("SUBNET_MASK", ip(data, 76));
        items.put("GATEWAY", ip(data, 80));
        items.put("SYSTEM_NAME", text(data, SYSTEM_NAME_OFFSET, length - SYSTEM_NAME_OFFSET));
        return new DiscoveredPrinterNetwork(items.get("ADDRESS"), items);
    }

    private static String text(byte[] data, int offset, int length) {
        String text = new String(data, offset, length, StandardCharsets.US_ASCII);
        int end = text.indexOf('\0');
        return end < 0 ? text : text.substring(0, end);
    }

    private static String ip(byte[] data, int offset) {
        return (data[offset] & 0xFF) + "." + (data[offset + 1] & 0xFF) + "." + (data[offset + 2] & 0xFF) + "." + (data[offset + 3] & 0xFF);
    }
}
