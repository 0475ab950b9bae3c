package com.zebra.sdk.settings;

/**
 * Printer conditions that can raise an alert.
 */
public enum AlertCondition {
    /** The printer is out of paper. */
    PAPER_OUT,
    /** The printer is out of ribbon. */
    RIBBON_OUT,
    /** The print head is too hot. */
    HEAD_TOO_HOT,
    /** The print head is too cold. */
    HEAD_COLD,
    /** The print head is open. */
    HEAD_OPEN,
    /** The printer is paused. */
    PRINTER_PAUSED,
    /** The media supply is low. */
    MEDIA_LOW,
    /** The ribbon supply is low. */
    RIBBON_LOW,
    /** The battery is low. */
    BATTERY_LOW,
    /** Any alert message. */
    ALL_MESSAGES
}
