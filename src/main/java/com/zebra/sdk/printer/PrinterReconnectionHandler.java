package com.zebra.sdk.printer;

/**
 * Told when a printer is back online after its connection was re-established (e.g. after a
 * firmware update restarted it).
 */
public interface PrinterReconnectionHandler {

    /**
     * Called when the printer is online again.
     *
     * @param printer the printer on the new connection (null if it is not a Link-OS printer)
     * @param firmwareVersion the printer's firmware version
     */
    void printerOnline(ZebraPrinterLinkOs printer, String firmwareVersion);
}
