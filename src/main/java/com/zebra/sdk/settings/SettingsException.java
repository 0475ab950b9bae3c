package com.zebra.sdk.settings;

/**
 * Signals that a printer setting could not be read, written or described.
 */
public class SettingsException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with a message.
     *
     * @param message The detail message.
     */
    public SettingsException(String message) {
        super(message);
    }
}
