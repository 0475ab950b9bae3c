package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.ResponseValidator;

/**
 * A connection to a printer.
 */
public interface Connection {

    /**
     * Opens the connection.
     *
     * @throws ConnectionException if the connection cannot be opened
     */
    void open() throws ConnectionException;

    /**
     * Closes the connection.
     *
     * @throws ConnectionException if the connection cannot be closed
     */
    void close() throws ConnectionException;

    /**
     * Tells whether the connection is open.
     *
     * @return true if the connection is open
     */
    boolean isConnected();

    /**
     * Writes all the given bytes.
     *
     * @param data the bytes to write
     * @throws ConnectionException if the write fails
     */
    void write(byte[] data) throws ConnectionException;

    /**
     * Writes length bytes of data, starting at offset.
     *
     * @param data the bytes to write
     * @param offset the index of the first byte to write
     * @param length the number of bytes to write
     * @throws ConnectionException if the write fails
     */
    void write(byte[] data, int offset, int length) throws ConnectionException;

    /**
     * Reads the bytes available now, without waiting.
     *
     * @return the bytes read, possibly none
     * @throws ConnectionException if the read fails
     */
    byte[] read() throws ConnectionException;

    /**
     * Reads at most maxBytes of the bytes available now, without waiting.
     *
     * @param maxBytes the largest number of bytes to return
     * @return the bytes read, possibly none
     * @throws ConnectionException if the read fails
     */
    byte[] read(int maxBytes) throws ConnectionException;

    /**
     * Reads one byte.
     *
     * @return the byte as 0..255, or -1 if none is available
     * @throws ConnectionException if the read fails
     */
    int readChar() throws ConnectionException;

    /**
     * Returns the number of bytes that can be read without waiting.
     *
     * @return the number of bytes available
     * @throws ConnectionException if the connection cannot be queried
     */
    int bytesAvailable() throws ConnectionException;

    /**
     * Returns how long, in milliseconds, a read waits for the first byte.
     *
     * @return the maximum time to wait for a reply
     */
    int getMaxTimeoutForRead();

    /**
     * Returns how long, in milliseconds, a read waits for more bytes after some arrived.
     *
     * @return the time to wait for more data
     */
    int getTimeToWaitForMoreData();

    /**
     * Writes data, waits up to maxTimeoutForRead ms for the first byte of the reply, then reads until no
     * byte arrives for timeToWaitForMoreData ms.
     *
     * @param data the bytes to send
     * @param maxTimeoutForRead the maximum time to wait for the first byte, in milliseconds
     * @param timeToWaitForMoreData the time to wait for more bytes, in milliseconds
     * @return the reply, possibly empty
     * @throws ConnectionException if writing or reading fails
     */
    byte[] sendAndWaitForResponse(byte[] data, int maxTimeoutForRead, int timeToWaitForMoreData) throws ConnectionException;

    /**
     * Like {@link #sendAndWaitForResponse(byte[], int, int)}, but also returns as soon as the validator
     * says the bytes read so far are a complete reply.
     *
     * @param data the bytes to send
     * @param maxTimeoutForRead the maximum time to wait for the first byte, in milliseconds
     * @param timeToWaitForMoreData the time to wait for more bytes, in milliseconds
     * @param validator tells when a reply is complete
     * @return the reply, possibly empty
     * @throws ConnectionException if writing or reading fails
     */
    byte[] sendAndWaitForValidResponse(byte[] data, int maxTimeoutForRead, int timeToWaitForMoreData, ResponseValidator validator) throws ConnectionException;

    /**
     * Returns a short name of the connection, such as the address.
     *
     * @return the short name
     */
    String getSimpleConnectionName();

    /**
     * Returns an object that can reestablish this connection after the printer restarts.
     *
     * @param thresholdTime how long, in milliseconds, to keep trying
     * @return the reestablisher
     * @throws ConnectionException if this connection cannot be reestablished
     */
    ConnectionReestablisher getConnectionReestablisher(long thresholdTime) throws ConnectionException;

    /**
     * Returns the connection string of this connection, which {@link ConnectionBuilder} understands.
     *
     * @return the connection string
     */
    String toString();
}
