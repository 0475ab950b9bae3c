package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.util.internal.SGDUtilities;

/**
 * Restores the printer's network settings to their defaults.
 */
public class NetworkDefaulter {

    private Connection connection;
    private PrinterLanguage language;

    /**
     * @param connection an open connection to the printer
     * @param language the printer's language
     */
    public NetworkDefaulter(Connection connection, PrinterLanguage language) {
        this.connection = connection;
        this.language = language;
    }

    /**
     * Runs the operation.
     *
     * @throws ConnectionException if the printer cannot be reached
     */
    public void execute() throws ConnectionException {
        SendJsonOperation.runAction(connection, language, SGDUtilities.NETWORK_DEFAULT_JSON, SGDUtilities.NETWORK_DEFAULT, "y", true);
    }
}
