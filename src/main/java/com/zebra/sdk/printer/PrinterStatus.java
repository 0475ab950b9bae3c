package com.zebra.sdk.printer;

/**
 * The printer's status as read from its host status (the three lines of {@code ~HS}).
 */
public class PrinterStatus {

    /** True if no condition below stops the printer from printing. */
    public boolean isReadyToPrint;

    /** True if the printer is paused. */
    public boolean isPaused;

    /** True if the print head is open. */
    public boolean isHeadOpen;

    /** True if the printer is out of media. */
    public boolean isPaperOut;

    /** True if the printer is out of ribbon. */
    public boolean isRibbonOut;

    /** True if the print head is too hot. */
    public boolean isHeadTooHot;

    /** True if the print head is too cold. */
    public boolean isHeadCold;

    /** True if the printer's receive buffer is full. */
    public boolean isReceiveBufferFull;

    /** True if a format has been started but not finished. */
    public boolean isPartialFormatInProgress;

    /** Labels still to print in the current batch. */
    public int labelsRemainingInBatch;

    /** Formats waiting in the receive buffer. */
    public int numberOfFormatsInReceiveBuffer;

    /** Label length in dots. */
    public int labelLengthInDots;

    /**
     * Creates a status with every condition cleared; the fields are filled by the reader of the
     * host status.
     */
    public PrinterStatus() {
    }
}
