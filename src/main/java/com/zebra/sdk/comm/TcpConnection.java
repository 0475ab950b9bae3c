package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.comm.internal.NotMyConnectionDataException;
import com.zebra.sdk.comm.internal.TcpConnectionReestablisher;
import com.zebra.sdk.util.internal.RegexUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Connection to the printing (raw) channel of a printer over TCP.
 */
public class TcpConnection extends ConnectionA {

    /**
     * The default port of the printing channel.
     */
    public static final int DEFAULT_ZPL_TCP_PORT = 9100;

    /**
     * How long, in milliseconds, open() waits for the socket to connect.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    /**
     * The printer's host name or IP address.
     */
    protected String address;

    /**
     * The printer's TCP port.
     */
    protected int port;

    private Socket socket;

    /**
     * Creates a connection to the given address and port, with a 5000 ms read timeout and a 500 ms wait for
     * more data.
     *
     * @param address the printer's host name or IP address
     * @param port the printer's TCP port
     */
    public TcpConnection(String address, int port) {
        this.address = address;
        this.port = port;
        this.maxTimeoutForRead = ConnectionInfo.DEFAULT_MAX_TIMEOUT_FOR_READ;
        this.timeToWaitForMoreData = ConnectionInfo.DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA;
    }

    /**
     * Constructor for the connection builder: understands "host", "host:port" and "TCP:host[:port]".
     *
     * @param connectionInfo the connection string
     * @throws NotMyConnectionDataException if the string is not a TCP connection string
     */
    protected TcpConnection(ConnectionInfo connectionInfo) throws NotMyConnectionDataException {
        String data = connectionInfo.getMyData();
        // Host names hold letters, digits, dots and hyphens only, so the prefixes with an
        // underscore (TCP_MULTI:, USB_DIRECT:, ...) never match; "USB:" and "REMOTE:" are refused
        // by name.
        List<String> matches = RegexUtil.getMatches(getConnectionDataPattern(), data);
        if (matches.isEmpty()) {
            throw new NotMyConnectionDataException(getConnectionBuilderPrefix() + " Connection doesn't understand " + data);
        }
        this.address = matches.get(2);
        this.port = parsePort(matches.get(4), getDefaultPort());
        this.maxTimeoutForRead = connectionInfo.getMaxTimeoutForRead();
        this.timeToWaitForMoreData = connectionInfo.getTimeToWaitForMoreData();
    }

    /**
     * Returns the pattern of the connection strings this class understands: group 2 is the host, group 4
     * the port.
     *
     * @return the regular expression
     */
    protected String getConnectionDataPattern() {
        return "^\\s*((?i)" + getConnectionBuilderPrefix() + ":)?(?!(?i)(?:USB|REMOTE):)([A-Za-z0-9.\\-]+)(:(\\d{1,5}))?\\s*$";
    }

    /**
     * Returns the connection builder prefix.
     *
     * @return "TCP"
     */
    protected String getConnectionBuilderPrefix() {
        return "TCP";
    }

    /**
     * Returns the port used when the connection string names none.
     *
     * @return the default port
     */
    protected int getDefaultPort() {
        return DEFAULT_ZPL_TCP_PORT;
    }

    /**
     * Returns the port in text, or the default port when text is null or empty.
     *
     * @param text the digits of the port, or null
     * @param defaultPort the port used when text is null or empty
     * @return the port
     */
    static int parsePort(String text, int defaultPort) {
        if (text == null || text.isEmpty()) {
            return defaultPort;
        }
        return Integer.parseInt(text);
    }

    /**
     * Opens a socket to the printer.
     *
     * @throws ConnectionException if the socket cannot connect
     */
    public void open() throws ConnectionException {
        if (isConnected) {
            return;
        }
        Socket newSocket = new Socket();
        try {
            newSocket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
            inputStream = newSocket.getInputStream();
            outputStream = newSocket.getOutputStream();
        } catch (IOException e) {
            try {
                newSocket.close();
            } catch (IOException ignored) {
                // the connect failure is reported below
            }
            throw new ConnectionException("Could not connect to device: " + toString() + " (" + e.getMessage() + ")", e);
        }
        socket = newSocket;
        isConnected = true;
    }

    /**
     * Closes the socket.
     *
     * @throws ConnectionException if the socket cannot be closed
     */
    public void close() throws ConnectionException {
        isConnected = false;
        inputStream = null;
        outputStream = null;
        if (socket != null) {
            Socket oldSocket = socket;
            socket = null;
            try {
                oldSocket.close();
            } catch (IOException e) {
                throw new ConnectionException("Could not close connection: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Returns the printer's host name or IP address.
     *
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * Returns the printer's TCP port.
     *
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * Returns the address and port, e.g. "TCP:127.0.0.1:9100".
     *
     * @return the connection string
     */
    public String getSimpleConnectionName() {
        return toString();
    }

    /**
     * Returns the connection string, e.g. "TCP:127.0.0.1:9100".
     *
     * @return the connection string
     */
    @Override
    public String toString() {
        return getConnectionBuilderPrefix() + ":" + address + ":" + port;
    }

    /**
     * Returns an object that reconnects to the printer after it restarts.
     *
     * @param thresholdTime how long, in milliseconds, to keep trying
     * @return the reestablisher
     * @throws ConnectionException if the connection cannot be reestablished
     */
    public ConnectionReestablisher getConnectionReestablisher(long thresholdTime) throws ConnectionException {
        return new TcpConnectionReestablisher(this, thresholdTime);
    }
}
