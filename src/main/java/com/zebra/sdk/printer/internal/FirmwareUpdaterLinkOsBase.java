/*
 * Sends a firmware file to a Link-OS printer and waits for the printer to come back online. The
 * two updateFirmware overloads read the version from the file's first line, compare it with the
 * version the printer reports, and go on to the unconditional path only when they differ. The
 * unconditional path checks that the file exists and takes a reestablisher from the connection. It
 * then sends the file, reporting progress through the handler, closes the connection and waits for
 * the printer to reconnect. Overloads without a timeout use DEFAULT_TIMEOUT.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.FirmwareUpdateHandler;
import com.zebra.sdk.printer.FirmwareUpdaterLinkOs;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.printer.discovery.DiscoveryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.IOUtils;

/**
 * Sends firmware to a Link-OS printer and waits for it to come back online.
 */
public class FirmwareUpdaterLinkOsBase implements FirmwareUpdaterLinkOs {

  /**
   * How long, in milliseconds, to wait for the printer to come back when no timeout is given.
   */
  private static final long DEFAULT_TIMEOUT = 180000;

  private ZebraPrinterLinkOs printer;

  /**
   * Creates the firmware updater of a Link-OS printer.
   *
   * @param printer
   *          the printer to update
   */
  public FirmwareUpdaterLinkOsBase(ZebraPrinterLinkOs printer) {
    this.printer = printer;
  }

  @Override
  public void updateFirmware(String firmwareFilePath, FirmwareUpdateHandler handler) throws ConnectionException,
      ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
    updateFirmware(firmwareFilePath, DEFAULT_TIMEOUT, handler);
  }

  @Override
  public void updateFirmware(String firmwareFilePath, long timeout, FirmwareUpdateHandler handler) throws ConnectionException,
      ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
    String fileVersion;
    // The stream is used only to read the version header and is closed before any data is sent;
    // the send later reads the file again by its path.
    InputStream firmwareStream = new FileInputStream(firmwareFilePath);
    try {
      fileVersion = FirmwareUtil.extractFirmwareVersion(firmwareStream);
    } finally {
      IOUtils.closeQuietly(firmwareStream);
    }
    // An empty file version never matches, so a file whose first line names no version is always
    // sent.
    if (!FirmwareUtil.firmwareVersionsMatch(FirmwareUtil.getFWVersionFromPrinterConnection(printer.getConnection()), fileVersion)) {
      updateFirmwareUnconditionally(firmwareFilePath, timeout, handler);
    }
  }

  @Override
  public void updateFirmwareUnconditionally(String firmwareFilePath, FirmwareUpdateHandler handler) throws ConnectionException,
      ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
    updateFirmwareUnconditionally(firmwareFilePath, DEFAULT_TIMEOUT, handler);
  }

  @Override
  public void updateFirmwareUnconditionally(String firmwareFilePath, long timeout, final FirmwareUpdateHandler handler) throws ConnectionException,
      ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
    if (!new File(firmwareFilePath).isFile()) {
      throw new FileNotFoundException(firmwareFilePath);
    }
    // The clock of the timeout starts here, before the download; a connection that cannot be
    // reestablished fails before anything is sent.
    ConnectionReestablisher reestablisher = printer.getConnection().getConnectionReestablisher(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
    printer.sendFileContents(firmwareFilePath, new ProgressMonitor() {

      @Override
      public void updateProgress(int bytesWritten, int totalBytes) {
        // The product is computed as a long so large files do not overflow int. For example,
        // 1,500,000 of 3,000,000 bytes gives 150,000,000 / 3,000,000 = 50%.
        handler.progressUpdate((int) (bytesWritten * 100L / totalBytes), bytesWritten);
      }
    });
    handler.firmwareDownloadComplete();
    // The connection is closed after the download so the reestablisher can wait for the printer to
    // restart and then reconnect, reporting to the handler.
    printer.getConnection().close();
    reestablisher.reestablishConnection(handler);
  }
}
