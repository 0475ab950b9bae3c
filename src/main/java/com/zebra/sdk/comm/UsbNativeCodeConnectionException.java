package com.zebra.sdk.comm;

/**
 * Signals that the native code a USB connection needs is not loaded.
 */
public class UsbNativeCodeConnectionException extends ConnectionException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a UsbNativeCodeConnectionException with the given message.
     *
     * @param message the detail message
     */
    public UsbNativeCodeConnectionException(String message) {
        super(message);
    }
}
