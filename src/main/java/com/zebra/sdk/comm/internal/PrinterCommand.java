package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/**
 * A command sent to a printer, whose reply is read back.
 */
public interface PrinterCommand {

    /**
     * Sends the command and reads the reply.
     *
     * @param connection the open connection to the printer
     * @param maxTimeoutForRead the maximum time to wait for the first byte, in milliseconds
     * @param timeToWaitForMoreData the time to wait for more bytes, in milliseconds
     * @return the reply, possibly empty
     * @throws ConnectionException if writing or reading fails
     */
    byte[] sendAndWaitForResponse(Connection connection, int maxTimeoutForRead, int timeToWaitForMoreData) throws ConnectionException;
}
