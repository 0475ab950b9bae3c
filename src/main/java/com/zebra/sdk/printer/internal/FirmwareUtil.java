package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.util.internal.RegexUtil;
import com.zebra.sdk.util.internal.SGDUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Reads and compares firmware versions of printers and firmware files.
 */
public class FirmwareUtil {

  /**
   * The first line of a firmware file: "! FIRMWARE &lt;version&gt; &lt;image length&gt;", then CR LF and the image.
   */
  private static final String HEADER_PATTERN = "^! FIRMWARE (\\S+) \\d+\r?$";

  private static final int MAX_HEADER_LENGTH = 256;

  private FirmwareUtil() {
  }

  /**
   * Reads the firmware version of the printer.
   *
   * @param connection
   *          an open connection to the printer
   * @return the firmware version, e.g. "V85.20.19Z"
   * @throws ConnectionException
   *           if the printer cannot be reached
   */
  public static String getFWVersionFromPrinterConnection(Connection connection) throws ConnectionException {
    return SGD.GET(SGDUtilities.APPL_NAME, connection);
  }

  /**
   * Reads the firmware version out of a firmware file.
   *
   * @param firmwareStream
   *          the contents of the firmware file
   * @return the firmware version, or "" if the file names none
   */
  public static String extractFirmwareVersion(InputStream firmwareStream) {
    StringBuilder header = new StringBuilder();
    try {
      int b;
      while ((b = firmwareStream.read()) >= 0 && b != '\n' && header.length() < MAX_HEADER_LENGTH) {
        header.append((char) b);
      }
    } catch (IOException e) {
      return "";
    }
    List<String> matches = RegexUtil.getMatches(HEADER_PATTERN, header.toString());
    return matches.isEmpty() ? "" : matches.get(1);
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
    return !fileVersion.trim().isEmpty() && fileVersion.trim().equalsIgnoreCase(printerVersion.trim());
  }
}
