package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.settings.internal.JsonValidator;

/**
 * A printer command given as text.
 */
public class PrinterCommandImpl implements PrinterCommand {

    private final String command;

    /**
     * Creates a command.
     *
     * @param command the command text, e.g. {@code {}{"file.drive_info":null}}
     */
    public PrinterCommandImpl(String command) {
        this.command = command;
    }

    /**
     * Sends the command and reads the reply.
     *
     * @param connection the open connection to the printer
     * @param maxTimeoutForRead the maximum time to wait for the first byte, in milliseconds
     * @param timeToWaitForMoreData the time to wait for more bytes, in milliseconds
     * @return the reply, possibly empty
     * @throws ConnectionException if writing or reading fails
     */
    public byte[] sendAndWaitForResponse(Connection connection, int maxTimeoutForRead, int timeToWaitForMoreData) throws ConnectionException {
        return connection.sendAndWaitForResponse(command.getBytes(), maxTimeoutForRead, timeToWaitForMoreData);
    }

    /**
     * Sends the command and reads the reply until it is a complete JSON object, with the connection's own
     * timeouts.
     *
     * @param connection the open connection to the printer
     * @return the reply, possibly empty
     * @throws ConnectionException if writing or reading fails
     */
    public byte[] sendAndWaitForValidJsonResponse(Connection connection) throws ConnectionException {
        return connection.sendAndWaitForValidResponse(command.getBytes(), connection.getMaxTimeoutForRead(), connection.getTimeToWaitForMoreData(), new JsonValidator());
    }
}
