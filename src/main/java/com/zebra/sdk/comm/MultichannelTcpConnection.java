package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.comm.internal.MultichannelConnectionA;
import com.zebra.sdk.comm.internal.NotMyConnectionDataException;
import com.zebra.sdk.comm.internal.TcpConnectionReestablisher;
import com.zebra.sdk.util.internal.RegexUtil;

import java.util.List;

/**
 * Connection to both the printing and the status channel of a printer over TCP.
 */
public class MultichannelTcpConnection extends MultichannelConnectionA {

    /**
     * Constructor for the connection builder: understands "TCP_MULTI:host[:printingPort[:statusPort]]".
     *
     * @param connectionInfo the connection string
     * @throws NotMyConnectionDataException if the string is not a multichannel TCP connection string
     */
    protected MultichannelTcpConnection(ConnectionInfo connectionInfo) throws NotMyConnectionDataException {
        String data = connectionInfo.getMyData();
        List<String> matches = RegexUtil.getMatches("^\\s*((?i)" + getConnectionBuilderPrefix() + ":)([A-Za-z0-9.\\-]+)(:(\\d{1,5}))?(:(\\d{1,5}))?\\s*$", data);
        if (matches.isEmpty()) {
            throw new NotMyConnectionDataException(getConnectionBuilderPrefix() + " Connection doesn't understand " + data);
        }
        String address = matches.get(2);
        printingChannel = new TcpConnection(address, TcpConnection.parsePort(matches.get(4), TcpConnection.DEFAULT_ZPL_TCP_PORT));
        statusChannel = new TcpStatusConnection(address, TcpConnection.parsePort(matches.get(6), TcpStatusConnection.DEFAULT_STATUS_TCP_PORT));
    }

    private String getConnectionBuilderPrefix() {
        return "TCP_MULTI";
    }

    /**
     * Returns the printing channel.
     *
     * @return the printing channel
     */
    @Override
    public TcpConnection getPrintingChannel() {
        return (TcpConnection) printingChannel;
    }

    /**
     * Returns the status channel.
     *
     * @return the status channel
     */
    @Override
    public TcpStatusConnection getStatusChannel() {
        return (TcpStatusConnection) statusChannel;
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

    /**
     * Returns the connection string, e.g. "TCP_MULTI:127.0.0.1:9100:9200".
     *
     * @return the connection string
     */
    @Override
    public String toString() {
        return getConnectionBuilderPrefix() + ":" + getPrintingChannel().getAddress() + ":" + getPrintingChannel().getPort() + ":" + getStatusChannel().getPort();
    }
}
