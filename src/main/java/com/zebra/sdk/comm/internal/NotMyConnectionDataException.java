package com.zebra.sdk.comm.internal;

/**
 * Thrown by a connection class given a connection string that belongs to another connection type.
 */
public class NotMyConnectionDataException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a NotMyConnectionDataException with the given message.
     *
     * @param message the detail message
     */
    public NotMyConnectionDataException(String message) {
        super(message);
    }
}
