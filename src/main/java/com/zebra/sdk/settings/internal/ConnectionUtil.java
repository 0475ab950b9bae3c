package com.zebra.sdk.settings.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.MultichannelConnection;

/**
 * Chooses the channel that carries setting requests.
 */
public class ConnectionUtil {

    private ConnectionUtil() {
    }

    /**
     * For a multichannel connection, returns the status channel if it is open and the printing
     * channel otherwise; any other connection is returned as it is.
     *
     * @param connection The connection to the printer.
     * @return The connection to send setting requests over.
     */
    public static Connection selectConnection(Connection connection) {
        if (connection instanceof MultichannelConnection) {
            MultichannelConnection multichannel = (MultichannelConnection) connection;
            if (multichannel.getStatusChannel().isConnected()) {
                return multichannel.getStatusChannel();
            }
            return multichannel.getPrintingChannel();
        }
        return connection;
    }
}
