package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.util.internal.SGDUtilities;

/**
 * Calibrates the printer.
 */
public class PrinterCalibrator {

    private Connection connection;
    private PrinterLanguage language;

    /**
     * @param connection an open connection to the printer
     * @param language the printer's language
     */
    public PrinterCalibrator(Connection connection, PrinterLanguage language) {
        this.connection = connection;
        this.language = language;
    }

    /**
     * Runs the operation.
     *
     * @throws ConnectionException if the printer cannot be reached
     */
    public void execute() throws ConnectionException {
        SendJsonOperation.runAction(connection, language, SGDUtilities.CALIBRATE_PRINTER_JSON, SGDUtilities.CALIBRATE_PRINTER, "", true);
    }
}
