package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.util.internal.SGDUtilities;

/**
 * Restarts the printer's network.
 */
public class NetworkResetter {

    private Connection connection;
    private PrinterLanguage language;

    /**
     * @param connection an open connection to the printer
     * @param language the printer's language
     */
    public NetworkResetter(Connection connection, PrinterLanguage language) {
        this.connection = connection;
        this.language = language;
    }

    /**
     * Runs the operation.
     *
     * @throws ConnectionException if the printer cannot be reached
     */
    public void execute() throws ConnectionException {
        SendJsonOperation.runAction(connection, language, SGDUtilities.NETWORK_RESET_JSON, SGDUtilities.NETWORK_RESET, "y", false);
    }
}
