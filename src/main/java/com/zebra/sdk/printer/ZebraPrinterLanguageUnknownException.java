package com.zebra.sdk.printer;

/**
 * Thrown when the control language of a printer cannot be determined.
 */
public class ZebraPrinterLanguageUnknownException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with a default message.
     */
    public ZebraPrinterLanguageUnknownException() {
        super("Unknown printer language");
    }

    /**
     * Creates the exception with the given message.
     *
     * @param message the detail message
     */
    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
