package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.UsbNativeCodeConnectionException;
import com.zebra.sdk.comm.internal.NativeUsbAdapter;
import com.zebra.sdk.comm.internal.SpoolerPrinter;

import java.util.List;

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
        checkOs();
        if (!NativeUsbAdapter.isDriverLoaded) {
            throw new UsbNativeCodeConnectionException("The native code dll is not loaded.");
        }
        String[] symbolicNames = new NativeUsbAdapter().GetPrinterSymbolicNames();
        if (symbolicNames == null) {
            return new DiscoveredUsbPrinter[0];
        }
        DiscoveredUsbPrinter[] printers = new DiscoveredUsbPrinter[symbolicNames.length];
        for (int i = 0; i < symbolicNames.length; i++) {
            printers[i] = new DiscoveredUsbPrinter(symbolicNames[i]);
        }
        return printers;
    }

    /**
     * Returns the printers reachable through installed printer drivers.
     *
     * @return the printers found (empty if none).
     * @throws ConnectionException if the printer drivers cannot be read.
     */
    public static DiscoveredPrinterDriver[] getZebraDriverPrinters() throws ConnectionException {
        checkOs();
        // The spooler class loads the Windows libraries, so it is reached only past the check.
        List<String> printerNames = SpoolerPrinter.getPrinterNames("ZDesigner");
        DiscoveredPrinterDriver[] printers = new DiscoveredPrinterDriver[printerNames.size()];
        for (int i = 0; i < printers.length; i++) {
            printers[i] = new DiscoveredPrinterDriver(printerNames.get(i));
        }
        return printers;
    }

    private static void checkOs() throws ConnectionException {
        if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
            throw new ConnectionException("Invalid OS");
        }
    }
}
