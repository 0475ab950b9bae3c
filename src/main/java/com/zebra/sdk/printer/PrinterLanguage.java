package com.zebra.sdk.printer;

/**
 * The control language a printer is set to.
 */
public enum PrinterLanguage {
    /** Zebra Programming Language. */
    ZPL,
    /** Comtec Printer Control Language. */
    CPCL,
    /** Line print mode: text is printed as it arrives. */
    LINE_PRINT
}
