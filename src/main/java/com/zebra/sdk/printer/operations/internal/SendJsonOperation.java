package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;

import java.io.IOException;

/**
 * Sends a JSON query to the printer and returns its reply.
 */
public class SendJsonOperation {

    private Connection connection;
    private PrinterLanguage language;
    private String jsonQuery;

    /**
     * @param connection an open connection to the printer
     * @param language the printer's language
     * @param jsonQuery the query, e.g. {}{"get":{"field":["range"],"name":["a"]}}
     */
    public SendJsonOperation(Connection connection, PrinterLanguage language, String jsonQuery) {
        this.connection = connection;
        this.language = language;
        this.jsonQuery = jsonQuery;
    }

    /**
     * Runs the operation.
     *
     * @throws ConnectionException if the printer cannot be reached
     * @throws IOException if a stream cannot be read
     */
    public String execute() throws ConnectionException, IOException {
        throw new UnsupportedOperationException();
    }
}
