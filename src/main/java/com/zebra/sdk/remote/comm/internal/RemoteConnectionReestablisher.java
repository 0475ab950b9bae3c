package com.zebra.sdk.remote.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.comm.internal.ConnectionReestablisherBase;
import com.zebra.sdk.printer.PrinterReconnectionHandler;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.remote.comm.RemoteConnection;
import com.zebra.sdk.util.internal.Sleeper;

import java.util.concurrent.TimeoutException;

/**
 * Base connection re-establisher.
 */
public class RemoteConnectionReestablisher extends ConnectionReestablisherBase implements ConnectionReestablisher {

    /**
     * Constructor of the RemoteConnectionReestablisher.
     *
     * @param zebraPrinterConnection
     *            The connection used to communicate with the printer.
     * @param timeout
     *            The longest time, in milliseconds, to wait for the printer.
     */
    public RemoteConnectionReestablisher(Connection zebraPrinterConnection, long timeout) {
        super(zebraPrinterConnection, timeout);
    }

    /**
     * Keeps opening the connection until the printer answers the "appl.name" query, retrying every
     * 2.5 seconds until the timeout check fails.
     *
     * @param connection
     *            The connection to open.
     * @return The firmware version reported by the printer.
     * @throws TimeoutException
     *             Thrown if the printer did not come back in time.
     */
    protected String remoteConnectionSpecificWaitForPrinterToComeOnlineViaSgdAndGetFwVer(Connection connection)
            throws TimeoutException
    {
        // Name of the SGD setting whose reply is returned as the firmware version.
        String FW_VERSION_SGD_LOOKUP = "appl.name";

        String fwVersion = null;
        boolean connected = false;
        // The loop ends only after a non-blank reply, or when an exception escapes, such as one
        // thrown by timeoutCheck.
        while (connected == false)
        {
            try
            {
                connection.open();
                String firmwareVersion = SGD.GET(FW_VERSION_SGD_LOOKUP, connection);

                // A null or whitespace-only reply counts as "not ready". It is thrown as a
                // ConnectionException so it takes the same close-and-retry path as a failed open.
                if (firmwareVersion == null || firmwareVersion.trim().isEmpty()) {
                    throw new ConnectionException("Printer is not responding");
                } else {
                    fwVersion = firmwareVersion;
                    connected = true;
                }
            }
            catch (ConnectionException e1)
            {
                try
                {
                    // Closing here means the next attempt calls open on a closed connection. A
                    // failing close is ignored because the loop retries anyway.
                    connection.close();
                }
                catch (ConnectionException e2)
                {
                    // do nothing.
                }
            }

            if (connected == false) // We didn't connect.
            {
                // Each failed attempt costs 2.5 seconds plus the time spent in open and the query.
                Sleeper.sleep(2500);
                // The timeout is checked only after a failed attempt, so a successful attempt
                // always returns.
                timeoutCheck();
            }
        }

        return fwVersion;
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
        // Requires a RemoteConnection; any other connection type throws ClassCastException.
        RemoteConnection zebraPrinterConnection = (RemoteConnection) (this.zebraPrinterConnection);
        int rmiServerPort = zebraPrinterConnection.getRmiServerPort();
        String uniqueId = zebraPrinterConnection.getUniqueId();
        int maxTimeoutInMillisecForRead = zebraPrinterConnection.getMaxTimeoutForRead();
        int timeToWaitForMoreData = zebraPrinterConnection.getTimeToWaitForMoreData();

        // Builds a fresh connection with the same printer id, port and read timeouts as the old one.
        RemoteConnection newConnection = new RemoteConnection(
                uniqueId,
                rmiServerPort,
                maxTimeoutInMillisecForRead,
                timeToWaitForMoreData);

        String fwVersion;
        try {
            // On success the new connection is left open and handed to the printer factory below.
            fwVersion = remoteConnectionSpecificWaitForPrinterToComeOnlineViaSgdAndGetFwVer(newConnection);
        } catch (TimeoutException e) {
            throw e;
        }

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
