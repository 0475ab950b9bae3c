package com.zebra.sdk.printer;

/**
 * Told about the progress of a firmware update. {@link #printerOnline(ZebraPrinterLinkOs, String)}
 * is called when the printer is back online with its new firmware version.
 */
public interface FirmwareUpdateHandler extends PrinterReconnectionHandler {

    /**
     * Called when the printer is online again after the update.
     *
     * @param printer the printer on the new connection
     * @param currentFirmwareVersion the firmware version the printer now reports
     */
    void printerOnline(ZebraPrinterLinkOs printer, String currentFirmwareVersion);

    /**
     * Called when the whole firmware file has been sent.
     */
    void firmwareDownloadComplete();

    /**
     * Called as the firmware file is sent.
     *
     * @param percentComplete percentage of the file sent so far
     * @param bytesSoFar number of bytes sent so far
     */
    void progressUpdate(int percentComplete, int bytesSoFar);
}
