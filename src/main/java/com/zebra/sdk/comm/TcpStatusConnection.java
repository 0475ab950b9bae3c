package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.comm.internal.NotMyConnectionDataException;

/**
 * Connection to the status channel of a printer over TCP; it carries settings (SGD and JSON) only.
 */
public class TcpStatusConnection extends TcpConnection implements StatusConnection {

    /**
     * The default port of the status channel.
     */
    public static final int DEFAULT_STATUS_TCP_PORT = 9200;

    /**
     * Creates a status connection to the given address and port.
     *
     * @param address the printer's host name or IP address
     * @param port the printer's status port
     */
    public TcpStatusConnection(String address, int port) {
        super(address, port);
    }

    /**
     * Constructor for the connection builder: understands "TCP_STATUS:host[:port]".
     *
     * @param connectionInfo the connection string
     * @throws NotMyConnectionDataException if the string is not a TCP status connection string
     */
    protected TcpStatusConnection(ConnectionInfo connectionInfo) throws NotMyConnectionDataException {
        super(connectionInfo);
    }

    /**
     * The prefix is required here.
     */
    @Override
    protected String getConnectionDataPattern() {
        return "^\\s*((?i)" + getConnectionBuilderPrefix() + ":)([A-Za-z0-9.\\-]+)(:(\\d{1,5}))?\\s*$";
    }

    @Override
    protected String getConnectionBuilderPrefix() {
        return "TCP_STATUS";
    }

    @Override
    protected int getDefaultPort() {
        return DEFAULT_STATUS_TCP_PORT;
    }

    /**
     * A status connection cannot be reestablished.
     *
     * @param thresholdTime unused
     * @return never
     * @throws ConnectionException always
     */
    @Override
    public ConnectionReestablisher getConnectionReestablisher(long thresholdTime) throws ConnectionException {
        throw new ConnectionException("A status connection cannot be reestablished");
    }
}
