package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.printer.PrinterReconnectionHandler;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.discovery.DiscoveryException;

import java.util.concurrent.TimeoutException;

/**
 * This class implements the {@link ConnectionReestablisher} interface.
 * It is specific to TcpConnection and MultichannelTcpConnection: the new connection is of the same kind as the lost one.
 */
public class TcpConnectionReestablisher extends ConnectionReestablisherBase implements ConnectionReestablisher {

    /**
     * Default constructor which sets the connection and timeout
     *
     * @param connection - The connection that was lost
     * @param timeout - The number of milliseconds this object should continue trying to reestablish the connection
     */
    public TcpConnectionReestablisher(final Connection connection, final long timeout) {
        super(connection, timeout);
    }

    @Override
    public void reestablishConnection(final PrinterReconnectionHandler printerReconnectionHandler) throws DiscoveryException, ConnectionException, TimeoutException, ZebraPrinterLanguageUnknownException {
        // The connection string names the kind, the address and the ports of the lost connection.
        Connection connection = ConnectionBuilder.build(zebraPrinterConnection.toString());
        String firmwareVersion = waitForPrinterToComeOnlineViaSgdAndGetFwVer(connection);
        printerReconnectionHandler.printerOnline(ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connection)), firmwareVersion);
    }
}
