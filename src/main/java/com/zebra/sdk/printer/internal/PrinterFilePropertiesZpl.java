package com.zebra.sdk.printer.internal;

import com.zebra.sdk.printer.PrinterObjectProperties;

/**
 * The properties of a file on a ZPL printer.
 */
public class PrinterFilePropertiesZpl extends PrinterObjectProperties {

  /**
   * Creates the properties of a file.
   *
   * @param drivePrefix
   *          the drive, e.g. "E:"
   * @param fileName
   *          the file name without extension
   * @param extension
   *          the extension, e.g. "GRF"
   * @param fileSize
   *          the size in bytes
   * @param crc32
   *          the CRC32 of the file
   */
  public PrinterFilePropertiesZpl(String drivePrefix, String fileName, String extension, long fileSize, long crc32) {
    super(drivePrefix, fileName, extension, fileSize, crc32);
  }

  /**
   * Creates the properties of a file from an HZL listing, which gives no CRC32 (0 is kept).
   *
   * @param memoryLocation
   *          the drive, e.g. "E" or "E:"
   * @param objectName
   *          the file name without extension
   * @param type
   *          the extension, e.g. "GRF"
   * @param size
   *          the size in bytes
   */
  public PrinterFilePropertiesZpl(String memoryLocation, String objectName, String type, int size) {
    super(memoryLocation.endsWith(":") ? memoryLocation : memoryLocation + ":", objectName, type, size, 0);
  }
}
