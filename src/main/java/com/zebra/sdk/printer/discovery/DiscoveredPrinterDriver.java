package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.DriverPrinterConnection;
import com.zebra.sdk.comm.internal.ConnectionInfo;

/**
 * A printer found through the printer drivers installed on the computer.
 */
public class DiscoveredPrinterDriver extends DiscoveredPrinter {

    private static final long serialVersionUID = 1L;

    /**
     * Create a discovered driver printer.
     *
     * @param printerName The name of the printer driver.
     */
    public DiscoveredPrinterDriver(String printerName) {
        super(printerName);
    }

    /**
     * Returns a connection to the printer through its driver.
     *
     * @return a connection to the printer (not opened).
     */
    @Override
    public Connection getConnection() {
        return new DriverPrinterConnection(address, ConnectionInfo.DEFAULT_MAX_TIMEOUT_FOR_READ, ConnectionInfo.DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA);
    }
}
