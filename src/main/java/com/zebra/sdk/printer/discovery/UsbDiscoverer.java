package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.ConnectionException;

/**
 * Finds printers attached over USB, directly or through installed printer drivers.
 */
public class UsbDiscoverer {

    private UsbDiscoverer() {
    }

    /**
     * Returns the printers attached directly over USB.
     *
     * @return the printers found (empty if none).
     * @throws ConnectionException if the USB devices cannot be read.
     */
    public static DiscoveredUsbPrinter[] getZebraUsbPrinters() throws ConnectionException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the printers reachable through installed printer drivers.
     *
     * @return the printers found (empty if none).
     * @throws ConnectionException if the printer drivers cannot be read.
     */
    public static DiscoveredPrinterDriver[] getZebraDriverPrinters() throws ConnectionException {
        throw new UnsupportedOperationException();
    }
}
