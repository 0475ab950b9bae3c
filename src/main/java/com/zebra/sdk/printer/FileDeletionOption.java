package com.zebra.sdk.printer;

/**
 * Which files are deleted from the printer before a profile is loaded.
 */
public enum FileDeletionOption {
    /** Delete every file on the printer. */
    ALL,
    /** Delete only the files that a profile would carry (cloneable files). */
    CLONEABLE,
    /** Delete no file. */
    NONE
}
