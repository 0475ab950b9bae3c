package com.zebra.sdk.comm;

/**
 * Signals an error while building, opening, writing to or reading from a connection.
 */
public class ConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a ConnectionException with the given message.
     *
     * @param message the detail message
     */
    public ConnectionException(String message) {
        super(message);
    }

    /**
     * Creates a ConnectionException with the given message and cause.
     *
     * @param message the detail message
     * @param cause the underlying cause
     */
    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
