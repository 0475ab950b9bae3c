package com.zebra.sdk.device;

/**
 * Signals that an argument given to an SDK method, or data received for it, is not valid.
 */
public class ZebraIllegalArgumentException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with a message.
     *
     * @param message The detail message.
     */
    public ZebraIllegalArgumentException(String message) {
        super(message);
    }
}
