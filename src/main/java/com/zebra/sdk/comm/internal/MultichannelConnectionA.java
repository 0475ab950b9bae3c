package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelConnection;
import com.zebra.sdk.comm.StatusConnection;

/**
 * Base class of multichannel connections: both channels are opened and closed together, and the plain
 * reads and writes go to the printing channel.
 */
public abstract class MultichannelConnectionA implements MultichannelConnection {

    /**
     * The printing (raw) channel.
     */
    protected Connection printingChannel;

    /**
     * The status channel.
     */
    protected StatusConnection statusChannel;

    /**
     * Opens both channels. It fails only when neither opens, since a printer may have one of its channels
     * turned off.
     *
     * @throws ConnectionException if neither channel can be opened
     */
    public void open() throws ConnectionException {
        ConnectionException printingError = null;
        try {
            printingChannel.open();
        } catch (ConnectionException e) {
            printingError = e;
        }
        try {
            statusChannel.open();
        } catch (ConnectionException e) {
            if (printingError != null) {
                throw new ConnectionException("Could not open either channel: " + printingError.getMessage() + "; " + e.getMessage(), printingError);
            }
        }
    }

    /**
     * Closes both channels.
     *
     * @throws ConnectionException if a channel cannot be closed
     */
    public void close() throws ConnectionException {
        try {
            printingChannel.close();
        } finally {
            statusChannel.close();
        }
    }

    /**
     * Tells whether either channel is open.
     *
     * @return true if a channel is open
     */
    public boolean isConnected() {
        return printingChannel.isConnected() || statusChannel.isConnected();
    }

    /**
     * Returns the printing channel.
     *
     * @return the printing channel
     */
    public Connection getPrintingChannel() {
        return printingChannel;
    }

    /**
     * Returns the status channel.
     *
     * @return the status channel
     */
    public StatusConnection getStatusChannel() {
        return statusChannel;
    }

    /**
     * Writes to the printing channel.
     *
     * @param data the bytes to write
     * @throws ConnectionException if the write fails
     */
    public void write(byte[] data) throws ConnectionException {
        printingChannel.write(data);
    }

    /**
     * Writes to the printing channel.
     *
     * @param data the bytes to write
     * @param offset the index of the first byte to write
     * @param length the number of bytes to write
     * @throws ConnectionException if the write fails
     */
    public void write(byte[] data, int offset, int length) throws ConnectionException {
        printingChannel.write(data, offset, length);
    }

    /**
     * Reads from the printing channel.
     *
     * @return the bytes read, possibly none
     * @throws ConnectionException if the read fails
     */
    public byte[] read() throws ConnectionException {
        return printingChannel.read();
    }

    /**
     * Reads from the printing channel.
     *
     * @param maxBytes the largest number of bytes to return
     * @return the bytes read, possibly none
     * @throws ConnectionException if the read fails
     */
    public byte[] read(int maxBytes) throws ConnectionException {
        return printingChannel.read(maxBytes);
    }

    /**
     * Reads one byte from the printing channel.
     *
     * @return the byte as 0..255, or -1 if none is available
     * @throws ConnectionException if the read fails
     */
    public int readChar() throws ConnectionException {
        return printingChannel.readChar();
    }

    /**
     * Returns the number of bytes available on the printing channel.
     *
     * @return the number of bytes available
     * @throws ConnectionException if the channel cannot be queried
     */
    public int bytesAvailable() throws ConnectionException {
        return printingChannel.bytesAvailable();
    }

    /**
     * Returns the printing channel's maximum time to wait for a reply.
     *
     * @return the time in milliseconds
     */
    public int getMaxTimeoutForRead() {
        return printingChannel.getMaxTimeoutForRead();
    }

    /**
     * Returns the printing channel's time to wait for more data.
     *
     * @return the time in milliseconds
     */
    public int getTimeToWaitForMoreData() {
        return printingChannel.getTimeToWaitForMoreData();
    }

    /**
     * Sends over the printing channel and reads its reply.
     *
     * @param data the bytes to send
     * @param maxTimeoutForRead the maximum time to wait for the first byte, in milliseconds
     * @param timeToWaitForMoreData the time to wait for more bytes, in milliseconds
     * @return the reply, possibly empty
     * @throws ConnectionException if writing or reading fails
     */
    public byte[] sendAndWaitForResponse(byte[] data, int maxTimeoutForRead, int timeToWaitForMoreData) throws ConnectionException {
        return printingChannel.sendAndWaitForResponse(data, maxTimeoutForRead, timeToWaitForMoreData);
    }

    /**
     * Sends over the printing channel and reads its reply until it is complete.
     *
     * @param data the bytes to send
     * @param maxTimeoutForRead the maximum time to wait for the first byte, in milliseconds
     * @param timeToWaitForMoreData the time to wait for more bytes, in milliseconds
     * @param validator tells when a reply is complete
     * @return the reply, possibly empty
     * @throws ConnectionException if writing or reading fails
     */
    public byte[] sendAndWaitForValidResponse(byte[] data, int maxTimeoutForRead, int timeToWaitForMoreData, ResponseValidator validator) throws ConnectionException {
        return printingChannel.sendAndWaitForValidResponse(data, maxTimeoutForRead, timeToWaitForMoreData, validator);
    }

    /**
     * Returns the printing channel's short name.
     *
     * @return the short name
     */
    public String getSimpleConnectionName() {
        return printingChannel.getSimpleConnectionName();
    }
}
