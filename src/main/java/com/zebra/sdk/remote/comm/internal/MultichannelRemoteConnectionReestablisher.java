package com.zebra.sdk.remote.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelConnection;
import com.zebra.sdk.printer.PrinterReconnectionHandler;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.remote.comm.MultichannelRemoteConnection;
import com.zebra.sdk.remote.comm.RemoteConnection;

import java.util.concurrent.TimeoutException;

/**
 * ConnectionReestablisher for the MultichannelRemoteConnection class.
 */
public class MultichannelRemoteConnectionReestablisher extends RemoteConnectionReestablisher {

    /**
     * Constructor of the MultichannelRemoteConnectionReestablisher.
     *
     * @param zebraPrinterConnection
     *            The connection used to communicate with the printer.
     * @param timeout
     *            The longest time, in milliseconds, to wait for the printer.
     */
    public MultichannelRemoteConnectionReestablisher(Connection zebraPrinterConnection, long timeout) {
        super(zebraPrinterConnection, timeout);
    }

    /**
     * Reestablishes connection to the printer.
     *
     * @param handler
     *            The PrinterReconnectionHandler to call after the connection is reestablished.
     */
    @Override
    public void reestablishConnection(PrinterReconnectionHandler handler) throws DiscoveryException,
            ConnectionException, TimeoutException, ZebraPrinterLanguageUnknownException
    {
        // Only works when the constructor was given a MultichannelRemoteConnection; any other
        // connection type fails here with a ClassCastException.
        MultichannelRemoteConnection zebraPrinterConnection = (MultichannelRemoteConnection) (this.zebraPrinterConnection);

        // Create a new connection to hold the new connections to the printer (the one we had before is broken).
        RemoteConnection printingChannelConnection = (RemoteConnection) zebraPrinterConnection.getPrintingChannel();
        // The printer id and server port come only from the printing channel; the status channel
        // supplies just its own read timeouts.
        int rmiServerPort = printingChannelConnection.getRmiServerPort();
        String uniqueId = printingChannelConnection.getUniqueId();

        int maxTimeoutInMillisecForPrintChannelRead = printingChannelConnection.getMaxTimeoutForRead();
        int printTimeToWaitForMoreData = printingChannelConnection.getTimeToWaitForMoreData();

        // Each channel keeps its own read timeouts, so the rebuilt connection reads the same way
        // on both channels as before.
        Connection statusChannelConnection = zebraPrinterConnection.getStatusChannel();
        int maxTimeoutInMillisecForStatusChannelRead = statusChannelConnection.getMaxTimeoutForRead();
        int statusTimeToWaitForMoreData = statusChannelConnection.getTimeToWaitForMoreData();

        // Builds a fresh multichannel connection with the same printer id, port and read timeouts as the old one.
        MultichannelConnection newConnection = new MultichannelRemoteConnection (
                uniqueId,
                rmiServerPort,
                maxTimeoutInMillisecForPrintChannelRead,
                printTimeToWaitForMoreData,
                maxTimeoutInMillisecForStatusChannelRead,
                statusTimeToWaitForMoreData);

        String fwVersion;
        try {
            // Only the printing channel of the new connection is opened and polled here. The
            // status channel is left to whatever the printer factory does with the connection.
            fwVersion = remoteConnectionSpecificWaitForPrinterToComeOnlineViaSgdAndGetFwVer(newConnection.getPrintingChannel());
        } catch (TimeoutException e) {
            // A TimeoutException passes through unchanged, so the handler is never called when the
            // printer does not come back in time.
            throw e;
        }

        // Reached only after the printer has returned a non-blank firmware version. The printer
        // object is then built on the new connection, not the broken one.
        try {
            handler.printerOnline(ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(newConnection)), fwVersion);
        } catch (ConnectionException e) {
            newConnection.close();
            throw e;
        } catch (ZebraPrinterLanguageUnknownException e) {
            newConnection.close();
            throw e;
        }
    }

}
