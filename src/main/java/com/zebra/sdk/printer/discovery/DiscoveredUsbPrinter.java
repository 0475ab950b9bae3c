package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.UsbConnection;
import com.zebra.sdk.comm.internal.UsbUtils;

import java.util.Map;

/**
 * A printer found over USB. discoSettings holds its DeviceID fields, either loaded from the device
 * or supplied by the caller as given.
 */
public class DiscoveredUsbPrinter extends DiscoveredPrinter {

    private static final long serialVersionUID = -1405575778241266814L;

    /**
     * Create a discovered USB printer, loading its DeviceID information.
     *
     * @param address The USB discovered printer address.
     * @throws ConnectionException if the DeviceID information cannot be loaded.
     */
    public DiscoveredUsbPrinter(String address) throws ConnectionException {
        super(address);
        discoSettings = UsbUtils.loadDeviceIdMap(address);
    }

    /**
     * Create a discovered USB printer.
     *
     * @param address         The USB discovered printer address.
     * @param discoveredItems The map containing the DeviceID information.
     */
    public DiscoveredUsbPrinter(String address, Map<String, String> discoveredItems) {
        super(address);
        this.discoSettings = discoveredItems;
    }

    @Override
    public Connection getConnection()  {
        UsbConnection connection = null;
        try {
            // If the factory throws, the stack trace is printed and null is returned, so callers
            // must check the result for null.
            connection = UsbUtils.createUsbConnectionFactory(address);
        } catch (ConnectionException e) {
            e.printStackTrace();
        }
        return connection;
    }

}
