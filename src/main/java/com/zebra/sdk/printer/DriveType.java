package com.zebra.sdk.printer;

/**
 * Kind of a printer drive, as reported in its storage information.
 */
public enum DriveType {
    /** Flash memory on the printer; keeps its files across power cycles. */
    ONBOARD_FLASH,
    /** Volatile memory; loses its files on power off. */
    RAM,
    /** Memory that cannot be written. */
    READ_ONLY,
    /** A removable drive such as a memory card or USB stick. */
    REMOVABLE,
    /** A drive whose kind the printer did not report. */
    UNKNOWN
}
