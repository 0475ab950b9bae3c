/*
 * Part of a STAND-IN for the printer device, not the device itself: answers the SDK's UDP
 * discovery request, only to 127.0.0.0/8, with a reply built from the stand-in's settings at
 * that moment. It listens on 127.0.0.1 and 127.255.255.255, or (inside a network namespace only)
 * on the wildcard address and the multicast group.
 */
package standin;

import com.zebra.sdk.printer.discovery.NetworkDiscoverer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Discovery responder of the printer stand-in; replies go out from the first socket. */
class DiscoveryResponder {

    private static final byte[] REQUEST = { 0x2E, 0x2C, 0x3A, 0x01 };
    private static final byte[] REPLY_HEADER = { 0x3A, 0x2C, 0x2E, 0x03 };

    private final PrinterStandIn printer;
    private final boolean anyAddress;
    private final List<DatagramSocket> sockets = new ArrayList<DatagramSocket>();
    private int port;

    /**
     * @param printer whose settings the replies carry
     * @param port UDP port, 0 for a free one (kept for later opens)
     * @param anyAddress listen on the wildcard address and the multicast group (network namespace only)
     */
    DiscoveryResponder(PrinterStandIn printer, int port, boolean anyAddress) {
        this.printer = printer;
        this.port = port;
        this.anyAddress = anyAddress;
    }

    int getPort() {
        return port;
    }

    synchronized void open() throws IOException {
        if (anyAddress) {
            MulticastSocket socket = new MulticastSocket(port);
            sockets.add(socket);
            socket.joinGroup(InetAddress.getByName(NetworkDiscoverer.MULTICAST_GROUP));
        } else {
            sockets.add(new DatagramSocket(port, InetAddress.getByName("127.0.0.1")));
            port = sockets.get(0).getLocalPort();
            // a socket bound to the broadcast address receives 127.255.255.255 but cannot send
            sockets.add(new DatagramSocket(port, InetAddress.getByName("127.255.255.255")));
        }
        port = sockets.get(0).getLocalPort();
        for (DatagramSocket socket : sockets) {
            listen(socket, sockets.get(0));
        }
    }

    synchronized void close() {
        for (DatagramSocket socket : sockets) {
            socket.close();
        }
        sockets.clear();
    }

    private void listen(final DatagramSocket socket, final DatagramSocket replier) {
        Thread listener = new Thread("stand-in discovery " + port) {
            @Override
            public void run() {
                byte[] buffer = new byte[64];
                while (!socket.isClosed()) {
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(request);
                        if (isRequest(request) && request.getAddress().isLoopbackAddress()) {
                            byte[] reply = reply();
                            replier.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                        }
                    } catch (IOException e) {
                        // closed, or a setting that is no address: no reply
                    }
                }
            }
        };
        listener.setDaemon(true);
        listener.start();
    }

    private static boolean isRequest(DatagramPacket request) {
        if (request.getLength() < REQUEST.length) {
            return false;
        }
        for (int i = 0; i < REQUEST.length; i++) {
            if (request.getData()[i] != REQUEST[i]) {
                return false;
            }
        }
        return true;
    }

    /** The reply: header, text fields NUL-padded and IPv4 addresses at fixed offsets, the system name last. */
    private byte[] reply() throws IOException {
        byte[] name = setting("device.friendly_name", "").getBytes(StandardCharsets.US_ASCII);
        byte[] reply = new byte[84 + name.length + 1];
        System.arraycopy(REPLY_HEADER, 0, reply, 0, REPLY_HEADER.length);
        put(reply, 12, 20, setting("device.product_name", "").getBytes(StandardCharsets.US_ASCII));
        put(reply, 39, 10, setting("appl.name", "").getBytes(StandardCharsets.US_ASCII));
        put(reply, 60, 12, setting("device.unique_id", "").getBytes(StandardCharsets.US_ASCII));
        put(reply, 72, 4, InetAddress.getByName(setting("ip.addr", "127.0.0.1")).getAddress());
        put(reply, 76, 4, InetAddress.getByName(setting("ip.netmask", "255.0.0.0")).getAddress());
        put(reply, 80, 4, InetAddress.getByName(setting("ip.gateway", "0.0.0.0")).getAddress());
        put(reply, 84, name.length, name);
        return reply;
    }

    private String setting(String name, String fallback) {
        String value = printer.getSetting(name);
        return value == null ? fallback : value;
    }

    private static void put(byte[] reply, int offset, int length, byte[] value) {
        System.arraycopy(value, 0, reply, offset, Math.min(length, value.length));
    }
}
