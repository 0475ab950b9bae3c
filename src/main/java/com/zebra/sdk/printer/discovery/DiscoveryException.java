package com.zebra.sdk.printer.discovery;

/**
 * Signals an error while discovering printers.
 */
public class DiscoveryException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Create a discovery exception.
     *
     * @param message The detail message.
     */
    public DiscoveryException(String message) {
        super(message);
    }
}
