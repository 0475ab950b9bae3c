package com.zebra.sdk.printer.discovery;

/**
 * Receives the results of a printer discovery.
 */
public interface DiscoveryHandler {

    /**
     * Called once for each printer found.
     *
     * @param printer The printer found.
     */
    void foundPrinter(DiscoveredPrinter printer);

    /**
     * Called when the discovery has ended.
     */
    void discoveryFinished();

    /**
     * Called when the discovery fails.
     *
     * @param message The reason of the failure.
     */
    void discoveryError(String message);
}
