/*
 * A STAND-IN for the printer device, not the device itself and not part of the SDK. It lets the
 * SDK and the command-line program run against something: it listens on 127.0.0.1 only, keeps
 * real state (a settings table, a pause flag, a log of what it "printed") and answers from it.
 * Start: java -cp target/ZSDK_API.jar:target/test-classes standin.PrinterStandIn --raw 9100 --status 9200 --snmp 1161
 * (add --discovery 4201 to answer UDP discovery; --discovery-any 4201 inside a network namespace only)
 * (add --ftp 2121 [--ftp-password p] for its FTP side, PrinterFtp; its files are on drives E: and R:, PrinterDrives)
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for a ZPL printer: a raw channel (ZPL, SGD, JSON, tilde commands), a status channel
 * (SGD and JSON) over TCP, and an SNMP agent serving the TCP connection table of its own sockets.
 * State lives in this object and survives {@link #stop()} / {@link #start()}.
 */
public class PrinterStandIn {

    /** Setting that holds the host status text (the same text as the ~HS reply). */
    public static final String HOST_STATUS = "device.host_status";

    /** How long, in milliseconds, the stand-in stays down after a firmware download by default. */
    public static final long DEFAULT_RESTART_MILLIS = 3000L;

    /** How long, in milliseconds, a connection's read waits before it counts as idle. */
    private static final int IDLE_READ_MILLIS = 10;

    static final String[] ODOMETER_COUNTERS = { "odometer.total_label_count", "odometer.total_print_length",
            "odometer.headclean", "odometer.headnew", "odometer.media_marker_count1", "odometer.media_marker_count2",
            "odometer.latch_open_count" };

    private final int requestedRawPort;
    private final int requestedStatusPort;
    private final int requestedSnmpPort;
    private final InetAddress loopback;

    private final Map<String, String> settings = new HashMap<String, String>();
    private final List<String> printLog = new ArrayList<String>();
    private final Map<String, byte[]> files = new TreeMap<String, byte[]>();
    private boolean paused;
    private volatile long restartMillis = DEFAULT_RESTART_MILLIS;
    /** The pending restart; a stop cancels it. */
    private Thread restarter;

    private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
    private final List<Socket> clients = new ArrayList<Socket>();
    /** The connections being read, in the order they were accepted. */
    private final List<Intake> intakes = new ArrayList<Intake>();
    private SnmpAgent snmpAgent;
    private DiscoveryResponder discovery;
    private int rawPort;
    private int statusPort;
    private int snmpPort;

    /**
     * Creates the stand-in with its initial settings; nothing listens until {@link #start()}.
     *
     * @param rawPort TCP port of the raw channel, 0 for a free port, negative for none
     * @param statusPort TCP port of the status channel, 0 for a free port, negative for none
     * @param snmpPort UDP port of the SNMP agent, 0 for a free port, negative for none
     */
    public PrinterStandIn(int rawPort, int statusPort, int snmpPort) {
        this.requestedRawPort = rawPort;
        this.requestedStatusPort = statusPort;
        this.requestedSnmpPort = snmpPort;
        try {
            this.loopback = InetAddress.getByName("127.0.0.1");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        settings.put("device.languages", "zpl");
        settings.put("appl.name", "V85.20.19Z");
        settings.put("appl.link_os_version", "4.3");
        settings.put("device.unique_id", "SIN000000001");
        settings.put("device.product_name", "Printer stand-in");
        settings.put("head.latch", "ok");
        settings.put("media.status", "ok");
        settings.put("ribbon.status", "ok");
        settings.put("zpl.label_length", "1218");
        settings.put("media.printmode", "tear off");
        settings.put("ezpl.print_method", "thermal trans");
        for (String counter : ODOMETER_COUNTERS) {
            settings.put(counter, "0");
        }
        for (Map.Entry<String, String[]> row : SettingsTable.ROWS.entrySet()) {
            if (row.getValue()[SettingsTable.DEFAULT] != null && !settings.containsKey(row.getKey())) {
                settings.put(row.getKey(), row.getValue()[SettingsTable.DEFAULT]);
            }
        }
    }

    /**
     * Command-line start: {@code --raw <port> --status <port> --snmp <port> --ftp <port>
     * --ftp-password <password> [--restart-ms <ms>]}; an absent port or 0 is not started; the restart after a
     * firmware download takes --restart-ms. Prints one line naming what it listens on and runs until killed.
     *
     * @param args the port options
     * @throws Exception if a port cannot be opened
     */
    public static void main(String[] args) throws Exception {
        int raw = -1;
        int status = -1;
        int snmp = -1;
        int discoveryPort = -1;
        boolean discoveryAny = false;
        int ftp = -1;
        String ftpPassword = PrinterFtp.DEFAULT_PASSWORD;
        long restartMillis = DEFAULT_RESTART_MILLIS;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--restart-ms".equals(args[i])) {
                restartMillis = Long.parseLong(args[i + 1]);
                continue;
            }
            if ("--ftp-password".equals(args[i])) {
                ftpPassword = args[i + 1];
                continue;
            }
            int port = Integer.parseInt(args[i + 1]);
            if (args[i].startsWith("--discovery")) {
                discoveryPort = port;
                discoveryAny = "--discovery-any".equals(args[i]);
                continue;
            }
            port = port == 0 ? -1 : port;
            if ("--raw".equals(args[i])) {
                raw = port;
            } else if ("--status".equals(args[i])) {
                status = port;
            } else if ("--snmp".equals(args[i])) {
                snmp = port;
            } else if ("--ftp".equals(args[i])) {
                ftp = port;
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        PrinterStandIn standIn = new PrinterStandIn(raw, status, snmp);
        if (discoveryPort >= 0) {
            standIn.enableDiscovery(discoveryPort, discoveryAny);
        }
        standIn.setRestartMillis(restartMillis);
        standIn.start();
        System.out.println("Printer stand-in listening on 127.0.0.1: raw " + portText(standIn.getRawPort()) + ", status "
                + portText(standIn.getStatusPort()) + ", snmp " + portText(standIn.getSnmpPort()) + " (udp)");
        if (discoveryPort >= 0) {
            System.out.println("Printer stand-in answering discovery on udp port " + standIn.getDiscoveryPort());
        }
        if (ftp > 0) {
            new PrinterFtp(standIn, ftp, ftpPassword);
            System.out.println("FTP on 127.0.0.1:" + ftp + ", user admin, password " + ftpPassword);
        }
        while (true) {
            Thread.sleep(60000L);
        }
    }

    private static String portText(int port) {
        return port > 0 ? Integer.toString(port) : "off";
    }

    /**
     * Opens the listening sockets and the SNMP agent (after a {@link #stop()}, on the same ports).
     *
     * @throws IOException if a port cannot be opened
     */
    public synchronized void start() throws IOException {
        // a restart binds the ports of the first start again
        rawPort = requestedRawPort < 0 ? -1 : listen(rawPort > 0 ? rawPort : requestedRawPort, true);
        statusPort = requestedStatusPort < 0 ? -1 : listen(statusPort > 0 ? statusPort : requestedStatusPort, false);
        if (requestedSnmpPort >= 0) {
            snmpAgent = new SnmpAgent(this, loopback, snmpPort > 0 ? snmpPort : requestedSnmpPort);
            snmpPort = snmpAgent.getPort();
        } else {
            snmpPort = -1;
        }
        if (discovery != null) {
            discovery.open();
        }
    }

    /** Closes every socket (listening and connected) and the SNMP agent, and cancels a pending restart; the state stays. */
    public void stop() {
        List<java.io.Closeable> toClose = new ArrayList<java.io.Closeable>();
        synchronized (this) {
            restarter = null;
            toClose.addAll(listeners);
            toClose.addAll(clients);
            listeners.clear();
            clients.clear();
        }
        for (java.io.Closeable closeable : toClose) {
            try {
                closeable.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
        SnmpAgent agent;
        synchronized (this) {
            agent = snmpAgent;
            snmpAgent = null;
        }
        if (agent != null) {
            agent.close();
        }
        if (discovery != null) {
            discovery.close();
        }
    }

    /**
     * Answers UDP discovery from the next {@link #start()} on.
     *
     * @param port UDP port, 0 for a free one
     * @param anyAddress also on the wildcard address and the multicast group (network namespace only)
     */
    public void enableDiscovery(int port, boolean anyAddress) {
        discovery = new DiscoveryResponder(this, port, anyAddress);
    }

    /** @return the bound discovery (UDP) port, or -1 if discovery is off */
    public int getDiscoveryPort() {
        return discovery == null ? -1 : discovery.getPort();
    }

    /**
     * Drops every socket now and listens again on the same ports after the delay, as a printer
     * that restarts does; the state stays.
     *
     * @param delayMillis how long the printer stays down
     */
    void restart(final long delayMillis) {
        stop();
        Thread thread = new Thread("stand-in restart") {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                    synchronized (PrinterStandIn.this) {
                        if (restarter == this) {
                            PrinterStandIn.this.start();
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Printer stand-in could not restart: " + e);
                }
            }
        };
        thread.setDaemon(true);
        synchronized (this) {
            restarter = thread;
        }
        thread.start();
    }

    /** Closes the listening sockets only: no new connection is accepted until the next {@link #start()}. */
    synchronized void stopListening() {
        for (ServerSocket listener : listeners) {
            try {
                listener.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    /** @param millis how long the stand-in stays down when it restarts after a firmware download */
    public void setRestartMillis(long millis) {
        restartMillis = millis;
    }

    /** @return how long the stand-in stays down when it restarts after a firmware download */
    long getRestartMillis() {
        return restartMillis;
    }

    /** @return the bound raw port, or -1 if not started */
    public int getRawPort() {
        return rawPort;
    }

    /** @return the bound status port, or -1 if not started */
    public int getStatusPort() {
        return statusPort;
    }

    /** @return the bound SNMP (UDP) port, or -1 if not started */
    public int getSnmpPort() {
        return snmpPort;
    }

    /**
     * @param name setting name (case does not matter)
     * @return the value held, the host status text for {@value #HOST_STATUS}, or null if unknown
     */
    public synchronized String getSetting(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (HOST_STATUS.equals(key)) {
            return hostStatus();
        }
        String fileSetting = PrinterDrives.setting(this, key, settings.get(key));
        if (fileSetting != null) {
            return fileSetting;
        }
        return settings.get(key);
    }

    /**
     * Stores a setting as a setvar would; an unknown name is stored too. Opening the head latch
     * counts in odometer.latch_open_count; alerts.add and alerts.del change alerts.configured.
     *
     * @param name setting name (case does not matter)
     * @param value the new value
     */
    public synchronized void setSetting(String name, String value) {
        String key = name.toLowerCase(Locale.ROOT);
        if (HOST_STATUS.equals(key)) {
            return;
        }
        if ("head.latch".equals(key) && "open".equals(value) && !"open".equals(settings.get(key))) {
            addToCounter("odometer.latch_open_count", 1);
        }
        if ("alerts.add".equals(key) || "alerts.del".equals(key)) {
            settings.put("alerts.configured", SettingsTable.changeAlerts(settings.get("alerts.configured"), "alerts.add".equals(key), value));
        }
        settings.put(key, value);
    }

    /**
     * Stores a file on a drive, replacing one of the same name.
     *
     * @param name drive and name, e.g. "E:LOGO.GRF" (upper-cased)
     * @param contents the file's bytes
     */
    public synchronized void storeFile(String name, byte[] contents) {
        files.put(name.toUpperCase(Locale.ROOT), contents.clone());
    }

    /**
     * @param name drive and name, e.g. "E:LOGO.GRF" (case does not matter)
     * @return a copy of the file's bytes, or null if there is no such file
     */
    public synchronized byte[] getFile(String name) {
        byte[] contents = files.get(name.toUpperCase(Locale.ROOT));
        return contents == null ? null : contents.clone();
    }

    /** @return the names ("E:LOGO.GRF") of the files on every drive, sorted */
    public synchronized List<String> getFileNames() {
        return new ArrayList<String>(files.keySet());
    }

    /**
     * @param name drive and name, e.g. "E:LOGO.GRF" (case does not matter)
     * @return whether there was such a file
     */
    synchronized boolean deleteFile(String name) {
        return files.remove(name.toUpperCase(Locale.ROOT)) != null;
    }

    /** @return a copy of the label formats printed and the log lines (labels, actions) so far, in order */
    public synchronized List<String> getPrintLog() {
        return new ArrayList<String>(printLog);
    }

    /** @return whether the printer is paused */
    public synchronized boolean isPaused() {
        return paused;
    }

    /**
     * Runs an SGD action ({@code do}).
     *
     * @param name action name
     * @param value its argument
     * @return the reply of an action that gives one, else null
     */
    synchronized String runAction(String name, String value) {
        String key = name.toLowerCase(Locale.ROOT);
        if ("device.pause".equals(key)) {
            paused = true;
        } else if ("device.unpause".equals(key)) {
            paused = false;
        } else if ("zpl.calibrate".equals(key)) {
            log("Calibrated");
        } else if ("ezpl.restore_defaults".equals(key) || "device.prompted_default_network".equals(key)) {
            boolean network = "device.prompted_default_network".equals(key);
            for (Map.Entry<String, String[]> row : SettingsTable.ROWS.entrySet()) {
                String defaultValue = row.getValue()[SettingsTable.DEFAULT];
                if (defaultValue != null && row.getKey().startsWith("ip.") == network) {
                    settings.put(row.getKey(), defaultValue);
                }
            }
            log(network ? "Restored network defaults" : "Restored printer defaults");
        } else if ("device.reset".equals(key) || "device.prompted_network_reset".equals(key)) {
            log("device.reset".equals(key) ? "Reset" : "Network reset");
            restart(1000L);
        }
        return null;
    }

    /** Adds one line to the print log and prints it on the console. */
    synchronized void log(String entry) {
        printLog.add(entry);
        System.out.println(entry);
    }

    /** @return whether the name is an action (JSON sets of it run it instead of storing) */
    boolean isAction(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        return "device.pause".equals(key) || "device.unpause".equals(key) || "zpl.calibrate".equals(key)
                || "ezpl.restore_defaults".equals(key) || "device.prompted_default_network".equals(key)
                || "device.reset".equals(key) || "device.prompted_network_reset".equals(key);
    }

    /**
     * Runs a tilde command (the two letters after the tilde).
     *
     * @param command e.g. "HS"
     * @return the bytes to reply, or null
     */
    synchronized String runTilde(String command) {
        String upper = command.toUpperCase(Locale.ROOT);
        if ("HS".equals(upper)) {
            return hostStatus();
        } else if ("PP".equals(upper)) {
            paused = true;
        } else if ("PS".equals(upper)) {
            paused = false;
        } else if ("WC".equals(upper)) {
            log("Printed configuration label");
        } else if ("WL".equals(upper)) {
            log("Printed network configuration label");
        }
        return null;
    }

    /**
     * Prints one label format (^XA..^XZ): logs it and counts it (times ^PQ) in the odometer, with
     * the label length (^LL, else zpl.label_length, in dots) in odometer.total_print_length.
     *
     * @param format the whole format text
     */
    synchronized void print(String format) {
        int directory = format.toUpperCase(Locale.ROOT).indexOf("^WD");
        if (directory >= 0) {
            String pattern = format.substring(directory + 3).split("[\\^~]")[0];
            StringBuilder entry = new StringBuilder("Printed directory label for " + pattern + ":");
            for (String file : files.keySet()) {
                if (file.matches(wildcardRegex(pattern.toUpperCase(Locale.ROOT)))) {
                    entry.append(' ').append(file);
                }
            }
            log(entry.toString());
            return;
        }
        printLog.add(format);
        String length = zplParameter(format, "^LL");
        if (length != null) {
            settings.put("zpl.label_length", length);
        }
        String quantityText = zplParameter(format, "^PQ");
        long quantity = quantityText == null ? 1 : Long.parseLong(quantityText);
        addToCounter("odometer.total_label_count", quantity);
        addToCounter("odometer.total_print_length", quantity * number(settings.get("zpl.label_length")));
    }

    /** The regular expression of a file pattern such as "E:*.*" ({@code *} any run, {@code ?} one character). */
    static String wildcardRegex(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '*' ? ".*" : c == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return regex.toString();
    }

    private static String zplParameter(String format, String command) {
        int at = format.toUpperCase(Locale.ROOT).lastIndexOf(command);
        if (at < 0) {
            return null;
        }
        int end = at + command.length();
        while (end < format.length() && Character.isDigit(format.charAt(end))) {
            end++;
        }
        return end > at + command.length() ? format.substring(at + command.length(), end) : null;
    }

    private void addToCounter(String counter, long amount) {
        settings.put(counter, Long.toString(number(settings.get(counter)) + amount));
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The three ~HS lines, each STX fields ETX CR LF, from the current state. */
    private String hostStatus() {
        String line1 = "030," + flag("media.status", "out") + "," + (paused ? 1 : 0) + ","
                + pad(number(settings.get("zpl.label_length")), 4) + ",000,0,0,0,000,0,0,0";
        String line2 = "000,0," + flag("head.latch", "open") + "," + flag("ribbon.status", "out") + ","
                + ("thermal trans".equals(settings.get("ezpl.print_method")) ? 1 : 0) + "," + printModeDigit()
                + ",0,0,00000000,0,000";
        String line3 = "1234,0";
        return "\u0002" + line1 + "\u0003\r\n\u0002" + line2 + "\u0003\r\n\u0002" + line3 + "\u0003\r\n";
    }

    private int flag(String name, String value) {
        return value.equals(settings.get(name)) ? 1 : 0;
    }

    private static String pad(long value, int width) {
        StringBuilder text = new StringBuilder(Long.toString(value));
        while (text.length() < width) {
            text.insert(0, '0');
        }
        return text.toString();
    }

    private String printModeDigit() {
        String[] modes = { "rewind", "peel off", "tear off", "cutter", "applicator", "delayed cut", "linerless peel",
                "linerless rewind", "partial cutter" };
        for (int i = 0; i < modes.length; i++) {
            if (modes[i].equals(settings.get("media.printmode"))) {
                return Integer.toString(i);
            }
        }
        return "2";
    }

    /**
     * The rows of the TCP connection table: one per listening socket and one per connected
     * client, each {localAddr, localPort, remAddr, remPort, state} (listen=2, established=5).
     */
    synchronized List<Object[]> tcpConnections() {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (ServerSocket listener : listeners) {
            rows.add(new Object[] { listener.getInetAddress(), listener.getLocalPort(), null, 0, 2 });
        }
        for (Socket client : clients) {
            if (!client.isClosed()) {
                rows.add(new Object[] { client.getLocalAddress(), client.getLocalPort(), client.getInetAddress(),
                        client.getPort(), 5 });
            }
        }
        return rows;
    }

    private int listen(int port, final boolean rawChannel) throws IOException {
        final ServerSocket listener = new ServerSocket(port, 50, loopback);
        listeners.add(listener);
        Thread acceptor = new Thread("stand-in accept " + listener.getLocalPort()) {
            @Override
            public void run() {
                while (!listener.isClosed()) {
                    try {
                        Socket client = listener.accept();
                        synchronized (PrinterStandIn.this) {
                            clients.add(client);
                        }
                        serve(client, rawChannel);
                    } catch (IOException e) {
                        // listener closed
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        return listener.getLocalPort();
    }

    private void serve(final Socket client, final boolean rawChannel) {
        final Intake intake = new Intake(rawChannel);
        final List<Intake> earlier = new ArrayList<Intake>();
        synchronized (this) {
            for (Intake other : intakes) {
                if (other.rawChannel == rawChannel) {
                    earlier.add(other);
                }
            }
            intakes.add(intake);
        }
        Thread worker = new Thread("stand-in client " + client.getPort()) {
            @Override
            public void run() {
                CommandStream stream = null;
                try {
                    InputStream in = client.getInputStream();
                    OutputStream out = client.getOutputStream();
                    stream = new CommandStream(PrinterStandIn.this, rawChannel, out);
                    client.setSoTimeout(IDLE_READ_MILLIS);
                    byte[] chunk = new byte[8192];
                    while (true) {
                        long readStarted = System.nanoTime();
                        int count;
                        try {
                            count = in.read(chunk);
                        } catch (SocketTimeoutException e) {
                            intake.idleSince = readStarted;
                            continue;
                        }
                        if (count < 0) {
                            break;
                        }
                        awaitEarlier(earlier, System.nanoTime());
                        stream.feed(chunk, count);
                    }
                } catch (IOException e) {
                    // client gone
                } finally {
                    if (stream != null) {
                        stream.end();
                    }
                    intake.ended = true;
                    synchronized (PrinterStandIn.this) {
                        clients.remove(client);
                        intakes.remove(intake);
                    }
                    try {
                        client.close();
                    } catch (IOException e) {
                        // closing anyway
                    }
                }
            }
        };
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Waits until each earlier connection of the channel has ended or has found nothing to read in a
     * read begun after the given moment, so that what came on the channel first is taken in first.
     */
    private static void awaitEarlier(List<Intake> earlier, long since) throws InterruptedIOException {
        for (Intake other : earlier) {
            while (!other.ended && other.idleSince - since < 0) {
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
        }
    }

    /** One connection's reading: when its last read that found nothing began, and whether it has ended. */
    private static final class Intake {
        final boolean rawChannel;
        volatile long idleSince = System.nanoTime();
        volatile boolean ended;

        Intake(boolean rawChannel) {
            this.rawChannel = rawChannel;
        }
    }
}
