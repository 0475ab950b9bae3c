package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.DriverConnectionReestablisher;

/**
 * Connection to a printer through its Windows printer driver.
 */
public class DriverPrinterConnection extends ConnectionA {

    private final String printerName;

    /**
     * Creates a connection to the printer the driver knows by the given name.
     *
     * @param printerName the driver's printer name
     * @param maxTimeoutForRead the maximum time to wait for the first byte of a reply, in milliseconds
     * @param timeToWaitForMoreData the time to wait for more bytes, in milliseconds
     */
    public DriverPrinterConnection(String printerName, int maxTimeoutForRead, int timeToWaitForMoreData) {
        this.printerName = printerName;
        this.maxTimeoutForRead = maxTimeoutForRead;
        this.timeToWaitForMoreData = timeToWaitForMoreData;
    }

    /**
     * Returns the driver's printer name.
     *
     * @return the printer name
     */
    public String getPrinterName() {
        return printerName;
    }

    /**
     * Opens the connection through the driver.
     *
     * @throws ConnectionException if the printer cannot be opened
     */
    public void open() throws ConnectionException {
        throw new UnsupportedOperationException();
    }

    /**
     * Closes the connection.
     *
     * @throws ConnectionException if the printer cannot be closed
     */
    public void close() throws ConnectionException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the printer name.
     *
     * @return the printer name
     */
    public String getSimpleConnectionName() {
        return printerName;
    }

    /**
     * Returns an object that reconnects to the printer after it restarts.
     *
     * @param thresholdTime how long, in milliseconds, to keep trying
     * @return the reestablisher
     * @throws ConnectionException never here
     */
    public ConnectionReestablisher getConnectionReestablisher(long thresholdTime) throws ConnectionException {
        return new DriverConnectionReestablisher(this, thresholdTime);
    }

    /**
     * Returns the connection string, "USB:" and the printer name.
     *
     * @return the connection string
     */
    @Override
    public String toString() {
        return "USB:" + printerName;
    }
}
