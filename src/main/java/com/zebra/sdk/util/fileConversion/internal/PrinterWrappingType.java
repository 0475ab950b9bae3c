package com.zebra.sdk.util.fileConversion.internal;

/**
 * The wrapper a printer file arrives in.
 */
public enum PrinterWrappingType {
    /** The CISDF wrapper ("! CISDFCRC16" header). */
    CISDF
}
