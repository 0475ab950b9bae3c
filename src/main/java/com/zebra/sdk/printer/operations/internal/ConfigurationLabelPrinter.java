package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterLanguage;

/**
 * Prints the printer's configuration label.
 */
public class ConfigurationLabelPrinter {

    private Connection connection;
    private PrinterLanguage language;
    private LinkOsInformation linkOsInformation;

    /**
     * @param connection an open connection to the printer
     * @param language the printer's language
     * @param linkOsInformation the printer's Link-OS version
     */
    public ConfigurationLabelPrinter(Connection connection, PrinterLanguage language, LinkOsInformation linkOsInformation) {
        this.connection = connection;
        this.language = language;
        this.linkOsInformation = linkOsInformation;
    }

    /**
     * Runs the operation.
     *
     * @throws ConnectionException if the printer cannot be reached
     */
    public void execute() throws ConnectionException {
        connection.write("~WC".getBytes());
    }
}
