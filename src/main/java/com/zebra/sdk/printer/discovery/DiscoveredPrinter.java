package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.Connection;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A printer found by a discovery, with the information it gave about itself.
 */
public abstract class DiscoveredPrinter implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The address of the printer. */
    public String address;

    /** The discovery information of the printer, by name. */
    protected Map<String, String> discoSettings;

    /**
     * Create a discovered printer.
     *
     * @param address The address of the printer.
     */
    public DiscoveredPrinter(String address) {
        this.address = address;
        this.discoSettings = new LinkedHashMap<String, String>();
    }

    /**
     * Returns a connection to the printer.
     *
     * @return a connection to the printer (not opened).
     */
    public abstract Connection getConnection();

    /**
     * Returns the discovery information of the printer, e.g. "ADDRESS" or "SERIAL_NUMBER".
     *
     * @return a copy of the discovery information, by name.
     */
    public Map<String, String> getDiscoveryDataMap() {
        return new LinkedHashMap<String, String>(discoSettings);
    }

    /**
     * Returns the address of the printer.
     *
     * @return the address of the printer.
     */
    @Override
    public String toString() {
        return address;
    }
}
