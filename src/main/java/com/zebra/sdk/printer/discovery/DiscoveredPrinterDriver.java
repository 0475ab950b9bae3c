package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.Connection;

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
        throw new UnsupportedOperationException();
    }
}
