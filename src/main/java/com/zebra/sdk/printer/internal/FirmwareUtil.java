package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;

import java.io.InputStream;

/**
 * Reads and compares firmware versions of printers and firmware files.
 */
public class FirmwareUtil {

  private FirmwareUtil() {
  }

  /**
   * Reads the firmware version of the printer.
   *
   * @param connection
   *          an open connection to the printer
   * @return the firmware version, e.g. "V85.20.19Z"
   */
  public static String getFWVersionFromPrinterConnection(Connection connection) {
    throw new UnsupportedOperationException();
  }

  /**
   * Reads the firmware version out of a firmware file.
   *
   * @param firmwareStream
   *          the contents of the firmware file
   * @return the firmware version, or "" if the file names none
   */
  public static String extractFirmwareVersion(InputStream firmwareStream) {
    throw new UnsupportedOperationException();
  }

  /**
   * Tells whether a printer's firmware version matches that of a firmware file.
   *
   * @param printerVersion
   *          the version of the printer
   * @param fileVersion
   *          the version of the file
   * @return true if they match
   */
  public static boolean firmwareVersionsMatch(String printerVersion, String fileVersion) {
    throw new UnsupportedOperationException();
  }
}
