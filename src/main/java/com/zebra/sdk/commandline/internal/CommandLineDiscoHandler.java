package com.zebra.sdk.commandline.internal;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

/**
 * Prints the printers that a discovery finds, as plain lines, XML or JSON.
 */
public class CommandLineDiscoHandler implements DiscoveryHandler {
    private final boolean isXml;
    private final boolean isJson;

    /**
     * Creates a handler for the chosen output format; with neither flag the output is plain.
     *
     * @param isXml true to print XML
     * @param isJson true to print JSON
     */
    public CommandLineDiscoHandler(boolean isXml, boolean isJson) {
        this.isXml = isXml;
        this.isJson = isJson;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void foundPrinter(DiscoveredPrinter printer) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void discoveryFinished() {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void discoveryError(String message) {
        throw new UnsupportedOperationException();
    }
}
