/*
 * A STAND-IN for the remote portal (the servlet that printers connect to and that RemoteConnection
 * reaches over RMI), not the portal itself and not part of the SDK. It serves "WebSocketPortal" from
 * an RMI registry on 127.0.0.1 and relays each printer id's data channel to a printer's raw port and
 * its settings channel to the printer's status port, over TCP.
 * Start: java -cp target/ZSDK_API.jar:target/test-classes standin.PortalStandIn --rmi 11995 --printer SIN000000001=127.0.0.1:9100:9200
 */
package standin;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.remote.comm.AlertMonitorI;
import com.zebra.sdk.remote.comm.RemoteConnection;
import com.zebra.sdk.remote.comm.internal.WebSocketPortalI;
import com.zebra.sdk.remote.discovery.ConnectionHandlerI;
import com.zebra.sdk.settings.AlertCondition;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.NoSuchObjectException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the remote portal: per printer id a data channel and a settings channel, each a TCP
 * socket to a printer (stand-in) whose replies are gathered until read. A channel the printer drops
 * is opened again when next used. Alert monitors and connection handlers are only kept.
 */
public class PortalStandIn implements WebSocketPortalI {

    private final Map<String, Channel[]> printers = new LinkedHashMap<String, Channel[]>();
    private final Map<String, Map<AlertMonitorI, HashSet<AlertCondition>>> alertMonitors = new HashMap<String, Map<AlertMonitorI, HashSet<AlertCondition>>>();
    private final List<ConnectionHandlerI> connectionHandlers = new ArrayList<ConnectionHandlerI>();
    private Registry registry;
    private int rmiPort;

    /**
     * Command-line start: {@code --rmi <port> --printer <id>=<host>:<raw>:<status> ...}. Prints one
     * line and runs until killed.
     *
     * @param args the options
     * @throws Exception if the registry cannot be started
     */
    public static void main(String[] args) throws Exception {
        PortalStandIn portal = new PortalStandIn();
        int port = RemoteConnection.DEFAULT_ZEBRA_WEBSERVICES_RMI_PORT;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--rmi".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--printer".equals(args[i])) {
                String[] idAndAddress = args[i + 1].split("=", 2);
                String[] address = idAndAddress[1].split(":");
                portal.addPrinter(idAndAddress[0], address[0], Integer.parseInt(address[1]), Integer.parseInt(address[2]));
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        portal.start(port);
        System.out.println("Portal stand-in: WebSocketPortal on 127.0.0.1:" + portal.rmiPort + " relaying " + portal.printers.keySet());
        while (true) {
            Thread.sleep(60000L);
        }
    }

    /**
     * Relays a printer id to a printer's raw (data) and status (settings) ports.
     *
     * @param id the printer's unique id
     * @param host the printer's address
     * @param rawPort its raw port
     * @param statusPort its status port
     */
    public synchronized void addPrinter(String id, String host, int rawPort, int statusPort) {
        printers.put(id, new Channel[] { new Channel(host, rawPort), new Channel(host, statusPort) });
    }

    /**
     * Creates the registry on 127.0.0.1 and binds this portal in it as "WebSocketPortal".
     *
     * @param port the registry's port, 0 for a free one
     * @return the registry's port
     * @throws IOException if the registry or the portal cannot be exported
     */
    public int start(int port) throws IOException {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        final InetAddress loopback = InetAddress.getByName("127.0.0.1");
        RMIServerSocketFactory ssf = new RMIServerSocketFactory() {
            public ServerSocket createServerSocket(int localPort) throws IOException {
                ServerSocket socket = new ServerSocket(localPort, 50, loopback);
                if (rmiPort == 0) {
                    rmiPort = socket.getLocalPort();
                }
                return socket;
            }
        };
        rmiPort = port;
        registry = LocateRegistry.createRegistry(port, null, ssf);
        registry.rebind("WebSocketPortal", UnicastRemoteObject.exportObject(this, 0, null, ssf));
        return rmiPort;
    }

    /** Unexports the portal and the registry and closes every channel. */
    public synchronized void stop() {
        try {
            UnicastRemoteObject.unexportObject(this, true);
            UnicastRemoteObject.unexportObject(registry, true);
        } catch (NoSuchObjectException e) {
            // not started
        }
        for (Channel[] channels : printers.values()) {
            channels[0].close();
            channels[1].close();
        }
    }

    private synchronized Channel channel(String id, int which) throws ConnectionException {
        Channel[] channels = printers.get(id);
        if (channels == null) {
            throw new ConnectionException("Printer " + id + " is not connected");
        }
        return channels[which];
    }

    private static void write(Channel channel, byte[] data, int offset, int length) throws ConnectionException {
        try {
            channel.write(data, offset, length);
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    public synchronized CopyOnWriteArraySet<DiscoveredPrinter> getConnectedPrinters() {
        CopyOnWriteArraySet<DiscoveredPrinter> connected = new CopyOnWriteArraySet<DiscoveredPrinter>();
        for (String id : printers.keySet()) {
            if (isConnected(id)) {
                connected.add(new RelayedPrinter(id, rmiPort));
            }
        }
        return connected;
    }

    public void writeViaWebSocket(String portalName, byte[] data) throws ConnectionException {
        write(channel(portalName, 0), data, 0, data.length);
    }

    public void writeViaWebSocket(String portalName, byte[] data, int offset, int length) throws ConnectionException {
        write(channel(portalName, 0), data, offset, length);
    }

    public byte[] readViaWebSocket(String portalName) throws ConnectionException {
        return channel(portalName, 0).take();
    }

    public int readCharViaWebSocket(String portalName) throws ConnectionException {
        return channel(portalName, 0).takeChar();
    }

    public synchronized void registerForWebSocketAlerts(String portalName, HashSet<AlertCondition> alertConditions, AlertMonitorI alertMonitor) {
        Map<AlertMonitorI, HashSet<AlertCondition>> monitors = alertMonitors.get(portalName);
        if (monitors == null) {
            monitors = new HashMap<AlertMonitorI, HashSet<AlertCondition>>();
            alertMonitors.put(portalName, monitors);
        }
        HashSet<AlertCondition> conditions = monitors.get(alertMonitor);
        if (conditions == null) {
            monitors.put(alertMonitor, new HashSet<AlertCondition>(alertConditions));
        } else {
            conditions.addAll(alertConditions);
        }
    }

    public synchronized void unregisterForWebSocketAlerts(String portalName, HashSet<AlertCondition> alertConditions, AlertMonitorI alertMonitor) {
        Map<AlertMonitorI, HashSet<AlertCondition>> monitors = alertMonitors.get(portalName);
        HashSet<AlertCondition> conditions = monitors == null ? null : monitors.get(alertMonitor);
        if (conditions != null) {
            conditions.removeAll(alertConditions);
            if (conditions.isEmpty()) {
                monitors.remove(alertMonitor);
            }
        }
    }

    public boolean isConnected(String portalName) {
        Channel[] channels;
        synchronized (this) {
            channels = printers.get(portalName);
        }
        if (channels == null) {
            return false;
        }
        try {
            channels[0].open();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public int getBytesAvailable(String portalName) throws ConnectionException {
        return channel(portalName, 0).available();
    }

    public synchronized void registerConnectionHandler(ConnectionHandlerI handler) {
        connectionHandlers.add(handler);
    }

    public void writeViaSettingsWebSocket(String portalName, byte[] data, int offset, int length) throws ConnectionException {
        write(channel(portalName, 1), data, offset, length);
    }

    public byte[] readViaSettingsWebSocket(String portalName) throws ConnectionException {
        return channel(portalName, 1).take();
    }

    public boolean isSettingsChannelConnected(String portalName) {
        Channel[] channels;
        synchronized (this) {
            channels = printers.get(portalName);
        }
        return channels != null && channels[1].isOpen();
    }

    public int getSettingsChannelBytesAvailable(String portalName) throws ConnectionException {
        return channel(portalName, 1).available();
    }

    public void closeSettingsChannel(String portalName) {
        Channel[] channels;
        synchronized (this) {
            channels = printers.get(portalName);
        }
        if (channels != null) {
            channels[1].close();
        }
    }

    public void openSettingsChannel(String portalName) throws ConnectionException {
        Channel settings = channel(portalName, 1);
        try {
            settings.open();
        } catch (IOException e) {
            throw new ConnectionException("Could not open the settings channel of " + portalName + ": " + e.getMessage());
        }
    }

    /** One TCP channel to a printer port; a reader thread gathers what the printer sends. */
    private static final class Channel {
        private final String host;
        private final int port;
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private Socket socket;

        Channel(String host, int port) {
            this.host = host;
            this.port = port;
        }

        synchronized boolean isOpen() {
            return socket != null && !socket.isClosed();
        }

        /** Connects unless already connected (again after the printer dropped the socket). */
        synchronized void open() throws IOException {
            if (isOpen()) {
                return;
            }
            final Socket connected = new Socket(host, port);
            socket = connected;
            received.reset();
            Thread reader = new Thread("portal stand-in reader " + port) {
                @Override
                public void run() {
                    byte[] chunk = new byte[8192];
                    try {
                        InputStream in = connected.getInputStream();
                        int count;
                        while ((count = in.read(chunk)) >= 0) {
                            synchronized (Channel.this) {
                                received.write(chunk, 0, count);
                            }
                        }
                    } catch (IOException e) {
                        // dropped
                    }
                    closeSocket(connected);
                }
            };
            reader.setDaemon(true);
            reader.start();
        }

        synchronized void close() {
            if (socket != null) {
                closeSocket(socket);
            }
        }

        void write(byte[] data, int offset, int length) throws IOException {
            Socket target;
            synchronized (this) {
                open();
                target = socket;
            }
            OutputStream out = target.getOutputStream();
            out.write(data, offset, length);
            out.flush();
        }

        /** @return what arrived since the last take, possibly nothing */
        synchronized byte[] take() {
            byte[] data = received.toByteArray();
            received.reset();
            return data;
        }

        /** @return the first byte that arrived, or -1 if none */
        synchronized int takeChar() {
            byte[] data = take();
            if (data.length == 0) {
                return -1;
            }
            received.write(data, 1, data.length - 1);
            return data[0] & 0xFF;
        }

        synchronized int available() {
            return received.size();
        }

        private static void closeSocket(Socket socket) {
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    /** A printer the portal relays, as getConnectedPrinters lists it. */
    private static final class RelayedPrinter extends DiscoveredPrinter {
        private static final long serialVersionUID = 1L;
        private final int rmiPort;

        RelayedPrinter(String id, int rmiPort) {
            super(id);
            this.rmiPort = rmiPort;
        }

        @Override
        public Connection getConnection() {
            return new RemoteConnection(address, rmiPort);
        }
    }
}
