package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.StatusConnection;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.settings.internal.ConnectionUtil;
import com.zebra.sdk.settings.internal.JsonValidator;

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
     * @return the printer's reply
     * @throws ConnectionException if the printer cannot be reached, or takes no JSON over this channel
     * @throws IOException if a stream cannot be read
     */
    public String execute() throws ConnectionException, IOException {
        if (!takesJson(connection, language)) {
            throw new ConnectionException("JSON cannot be sent over the printing channel of a printer set to line print mode");
        }
        Connection selected = ConnectionUtil.selectConnection(connection);
        byte[] reply = selected.sendAndWaitForValidResponse(jsonQuery.getBytes("UTF-8"), selected.getMaxTimeoutForRead(),
                selected.getTimeToWaitForMoreData(), new JsonValidator());
        return new String(reply, "UTF-8");
    }

    /**
     * A printer in line print mode takes JSON over a status channel only.
     */
    static boolean takesJson(Connection connection, PrinterLanguage language) {
        return language != PrinterLanguage.LINE_PRINT || ConnectionUtil.selectConnection(connection) instanceof StatusConnection;
    }

    /**
     * Runs a printer action: its JSON form, or where the printer takes no JSON its SGD do line.
     * The reply is read and dropped; with awaitReply false (a reset) nothing is read.
     */
    static void runAction(Connection connection, PrinterLanguage language, String json, String name, String value, boolean awaitReply)
            throws ConnectionException {
        Connection selected = ConnectionUtil.selectConnection(connection);
        try {
            if (takesJson(connection, language)) {
                if (awaitReply) {
                    new SendJsonOperation(connection, language, json).execute();
                } else {
                    selected.write(json.getBytes("UTF-8"));
                }
            } else if (awaitReply) {
                SGD.DO(name, value, selected);
            } else {
                selected.write(("! U1 do \"" + name + "\" \"" + value + "\"\r\n").getBytes());
            }
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }
}
