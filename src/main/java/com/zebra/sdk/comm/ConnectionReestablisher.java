package com.zebra.sdk.comm;

import com.zebra.sdk.printer.PrinterReconnectionHandler;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.discovery.DiscoveryException;

import java.util.concurrent.TimeoutException;

/**
 * Reestablishes a lost connection to a printer, for example after the printer restarts.
 */
public interface ConnectionReestablisher {

    /**
     * Waits for the printer to come back and reports it to the handler.
     *
     * @param handler the handler told when the printer is online again
     * @throws DiscoveryException if the printer cannot be found again
     * @throws ConnectionException if the connection cannot be reestablished
     * @throws TimeoutException if the printer does not come back in time
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     */
    void reestablishConnection(PrinterReconnectionHandler handler) throws DiscoveryException, ConnectionException,
            TimeoutException, ZebraPrinterLanguageUnknownException;
}
