package com.zebra.sdk.printer.internal;

import com.zebra.sdk.printer.FirmwareUpdateHandler;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

/**
 * A firmware update handler that reports the progress of the update when verbose, and passes every
 * event on to the handler it wraps.
 */
public class FirmwareUpdateHandlerVerboseDecorator implements FirmwareUpdateHandler {

  private boolean verbose;

  private String connectionString;

  private String firmwareFilePath;

  private FirmwareUpdateHandler firmwareUpdateHandler;

  /**
   * Creates the decorator.
   *
   * @param verbose
   *          whether the progress is reported
   * @param connectionString
   *          the connection string of the printer
   * @param firmwareFilePath
   *          the firmware file being sent
   * @param firmwareUpdateHandler
   *          the handler every event is passed on to
   */
  public FirmwareUpdateHandlerVerboseDecorator(boolean verbose, String connectionString, String firmwareFilePath, FirmwareUpdateHandler firmwareUpdateHandler) {
    this.verbose = verbose;
    this.connectionString = connectionString;
    this.firmwareFilePath = firmwareFilePath;
    this.firmwareUpdateHandler = firmwareUpdateHandler;
  }

  @Override
  public void printerOnline(ZebraPrinterLinkOs printer, String currentFirmwareVersion) {
    if (verbose) {
      System.out.format("Printer %s is online with firmware version %s%n", connectionString, currentFirmwareVersion);
    }
    firmwareUpdateHandler.printerOnline(printer, currentFirmwareVersion);
  }

  @Override
  public void firmwareDownloadComplete() {
    if (verbose) {
      System.out.format("%nFirmware download complete, waiting for the printer to restart...%n");
    }
    firmwareUpdateHandler.firmwareDownloadComplete();
  }

  @Override
  public void progressUpdate(int percentComplete, int bytesSoFar) {
    if (verbose) {
      // one line, rewritten as the download goes on
      System.out.format("\rSending %s: %d%% (%d bytes)", firmwareFilePath, percentComplete, bytesSoFar);
    }
    firmwareUpdateHandler.progressUpdate(percentComplete, bytesSoFar);
  }
}
