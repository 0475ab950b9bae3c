package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.util.internal.SGDUtilities;
import com.zebra.sdk.util.internal.Sleeper;

import java.util.concurrent.TimeoutException;

/**
 * Base class of the connection reestablishers: holds the lost connection and the time allowed.
 */
public abstract class ConnectionReestablisherBase {

    /**
     * The connection that was lost.
     */
    protected Connection zebraPrinterConnection;

    /**
     * How long, in milliseconds, to keep trying.
     */
    protected long timeout;

    /**
     * When this reestablisher was created, in milliseconds since the epoch.
     */
    protected long startTime;

    /**
     * Creates a reestablisher for the given connection.
     *
     * @param connection the connection that was lost
     * @param timeout how long, in milliseconds, to keep trying
     */
    public ConnectionReestablisherBase(Connection connection, long timeout) {
        this.zebraPrinterConnection = connection;
        this.timeout = timeout;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Throws when the time allowed has passed.
     *
     * @throws TimeoutException if more than the timeout has passed since creation
     */
    protected void timeoutCheck() throws TimeoutException {
        if (System.currentTimeMillis() - startTime > timeout) {
            throw new TimeoutException("Timed out waiting for the printer to come back online");
        }
    }

    /**
     * Opens the connection once the printer is back and returns its firmware version.
     *
     * @param connection the new connection to the printer
     * @return the firmware version
     * @throws DiscoveryException if the printer cannot be found
     * @throws ConnectionException if the printer cannot be reached
     * @throws TimeoutException if the printer does not come back in time
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     */
    protected String waitForPrinterToComeOnlineViaSgdAndGetFwVer(Connection connection) throws DiscoveryException, ConnectionException,
            TimeoutException, ZebraPrinterLanguageUnknownException {
        while (true) {
            // The first wait too: the printer may not have gone down yet.
            Sleeper.sleep(2500);
            try {
                connection.open();
                String firmwareVersion = SGD.GET(SGDUtilities.APPL_NAME, connection);
                // A blank reply means the printer is not ready yet.
                if (!firmwareVersion.trim().isEmpty()) {
                    return firmwareVersion;
                }
            } catch (ConnectionException e) {
                // not back yet
            }
            try {
                connection.close();
            } catch (ConnectionException e) {
                // tried again anyway
            }
            timeoutCheck();
        }
    }
}
