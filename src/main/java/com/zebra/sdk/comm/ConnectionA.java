package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.ResponseValidator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class of connections. It holds the read timeouts and the read loop; its default reads and writes go
 * through the streams a subclass sets when it opens.
 */
public abstract class ConnectionA implements Connection {

    /**
     * How often, in milliseconds, the read loop checks for more bytes.
     */
    private static final int READ_POLL_INTERVAL = 10;

    /**
     * True while the connection is open.
     */
    protected boolean isConnected = false;

    /**
     * How long, in milliseconds, a read waits for the first byte.
     */
    protected int maxTimeoutForRead;

    /**
     * How long, in milliseconds, a read waits for more bytes after some arrived.
     */
    protected int timeToWaitForMoreData;

    /**
     * The stream read from while open, or null.
     */
    protected InputStream inputStream;

    /**
     * The stream written to while open, or null.
     */
    protected OutputStream outputStream;

    /**
     * Creates a connection that is not open.
     */
    protected ConnectionA() {
    }

    /**
     * Tells whether the connection is open.
     *
     * @return true if the connection is open
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Writes all the given bytes.
     *
     * @param data the bytes to write
     * @throws ConnectionException if the write fails
     */
    public void write(byte[] data) throws ConnectionException {
        write(data, 0, data.length);
    }

    /**
     * Writes length bytes of data, starting at offset, to the output stream.
     *
     * @param data the bytes to write
     * @param offset the index of the first byte to write
     * @param length the number of bytes to write
     * @throws ConnectionException if the connection is not open or the write fails
     */
    public void write(byte[] data, int offset, int length) throws ConnectionException {
        if (outputStream == null) {
            throw new ConnectionException("The connection is not open");
        }
        try {
            outputStream.write(data, offset, length);
            outputStream.flush();
        } catch (IOException e) {
            throw new ConnectionException("Error writing to connection: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the bytes available now, without waiting.
     *
     * @return the bytes read, possibly none
     * @throws ConnectionException if the read fails
     */
    public byte[] read() throws ConnectionException {
        byte[] data = read(bytesAvailable());
        return data == null ? new byte[0] : data;
    }

    /**
     * Reads at most maxBytes of the bytes available now on the input stream, without waiting.
     *
     * @param maxBytes the largest number of bytes to return
     * @return the bytes read, possibly none
     * @throws ConnectionException if the connection is not open or the read fails
     */
    public byte[] read(int maxBytes) throws ConnectionException {
        int count = Math.min(maxBytes, bytesAvailable());
        if (count <= 0) {
            return new byte[0];
        }
        byte[] buffer = new byte[count];
        try {
            int read = inputStream.read(buffer, 0, count);
            if (read < count) {
                byte[] shorter = new byte[Math.max(read, 0)];
                System.arraycopy(buffer, 0, shorter, 0, shorter.length);
                buffer = shorter;
            }
        } catch (IOException e) {
            throw new ConnectionException("Error reading from connection: " + e.getMessage(), e);
        }
        return buffer;
    }

    /**
     * Reads one byte, without waiting.
     *
     * @return the byte as 0..255, or -1 if none is available
     * @throws ConnectionException if the read fails
     */
    public int readChar() throws ConnectionException {
        byte[] data = read(1);
        if (data == null || data.length == 0) {
            return -1;
        }
        return data[0] & 0xFF;
    }

    /**
     * Returns the number of bytes the input stream can give without waiting.
     *
     * @return the number of bytes available
     * @throws ConnectionException if the connection is not open or cannot be queried
     */
    public int bytesAvailable() throws ConnectionException {
        if (inputStream == null) {
            throw new ConnectionException("The connection is not open");
        }
        try {
            return inputStream.available();
        } catch (IOException e) {
            throw new ConnectionException("Error reading from connection: " + e.getMessage(), e);
        }
    }

    /**
     * Returns how long, in milliseconds, a read waits for the first byte.
     *
     * @return the maximum time to wait for a reply
     */
    public int getMaxTimeoutForRead() {
        return maxTimeoutForRead;
    }

    /**
     * Returns how long, in milliseconds, a read waits for more bytes after some arrived.
     *
     * @return the time to wait for more data
     */
    public int getTimeToWaitForMoreData() {
        return timeToWaitForMoreData;
    }

    /**
     * Writes data and reads the reply; see {@link Connection#sendAndWaitForResponse(byte[], int, int)}.
     *
     * @param data the bytes to send
     * @param maxTimeoutForRead the maximum time to wait for the first byte, in milliseconds
     * @param timeToWaitForMoreData the time to wait for more bytes, in milliseconds
     * @return the reply, possibly empty
     * @throws ConnectionException if writing or reading fails
     */
    public byte[] sendAndWaitForResponse(byte[] data, int maxTimeoutForRead, int timeToWaitForMoreData) throws ConnectionException {
        return sendAndWaitForValidResponse(data, maxTimeoutForRead, timeToWaitForMoreData, null);
    }

    /**
     * Writes data and reads the reply until it is complete; see
     * {@link Connection#sendAndWaitForValidResponse(byte[], int, int, ResponseValidator)}.
     *
     * @param data the bytes to send
     * @param maxTimeoutForRead the maximum time to wait for the first byte, in milliseconds
     * @param timeToWaitForMoreData the time to wait for more bytes, in milliseconds
     * @param validator tells when a reply is complete; null to wait for the silence only
     * @return the reply, possibly empty
     * @throws ConnectionException if writing or reading fails
     */
    public byte[] sendAndWaitForValidResponse(byte[] data, int maxTimeoutForRead, int timeToWaitForMoreData, ResponseValidator validator) throws ConnectionException {
        write(data);
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        // Until the first byte arrives the loop waits up to maxTimeoutForRead, afterwards only
        // timeToWaitForMoreData since the last byte.
        long lastDataTime = System.currentTimeMillis();
        int timeToWait = maxTimeoutForRead;
        while (true) {
            if (bytesAvailable() > 0) {
                byte[] received = read();
                response.write(received, 0, received.length);
                if (validator != null && validator.isResponseComplete(response.toByteArray())) {
                    break;
                }
                lastDataTime = System.currentTimeMillis();
                timeToWait = timeToWaitForMoreData;
            } else if (System.currentTimeMillis() - lastDataTime >= timeToWait) {
                break;
            } else {
                try {
                    Thread.sleep(READ_POLL_INTERVAL);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return response.toByteArray();
    }
}
