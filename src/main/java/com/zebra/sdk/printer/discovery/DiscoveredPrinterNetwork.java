package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.TcpConnection;

import java.util.Map;

/**
 * A printer found on the network by a {@link NetworkDiscoverer} search.
 */
public class DiscoveredPrinterNetwork extends DiscoveredPrinter {

    private static final long serialVersionUID = 1L;

    /**
     * Create a discovered network printer.
     *
     * @param address         The IP address of the printer.
     * @param discoveredItems The discovery information of the printer, by name.
     */
    public DiscoveredPrinterNetwork(String address, Map<String, String> discoveredItems) {
        super(address);
        this.discoSettings = discoveredItems;
    }

    /**
     * Returns a connection to the printing channel of the printer (port 9100).
     *
     * @return a connection to the printer (not opened).
     */
    @Override
    public Connection getConnection() {
        return new TcpConnection(address, TcpConnection.DEFAULT_ZPL_TCP_PORT);
    }
}
