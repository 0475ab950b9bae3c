package com.zebra.sdk.settings;

/**
 * Where a printer sends an alert.
 */
public enum AlertDestination {
    /** The serial port. */
    SERIAL,
    /** The parallel port. */
    PARALLEL,
    /** An e-mail address. */
    EMAIL,
    /** A TCP address and port. */
    TCP,
    /** A UDP address and port. */
    UDP,
    /** An SNMP trap. */
    SNMP,
    /** The USB port. */
    USB,
    /** An HTTP POST to a URL. */
    HTTP_POST,
    /** A Bluetooth connection. */
    BLUETOOTH,
    /** The SDK's alert channel. */
    SDK
}
