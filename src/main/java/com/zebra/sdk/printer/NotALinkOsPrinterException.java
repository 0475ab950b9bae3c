package com.zebra.sdk.printer;

/**
 * Thrown when an operation needs a Link-OS printer and the printer is not one.
 */
public class NotALinkOsPrinterException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with a default message.
     */
    public NotALinkOsPrinterException() {
        super("The printer is not a Link-OS printer");
    }

    /**
     * Creates the exception with the given message.
     *
     * @param message the detail message
     */
    public NotALinkOsPrinterException(String message) {
        super(message);
    }
}
