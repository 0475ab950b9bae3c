package com.zebra.sdk.printer.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;

/**
 * Builds the download header that precedes a file stored on the printer.
 */
public class DZHeader {

  private DZHeader() {
  }

  /**
   * Builds the header for the file data.
   *
   * @param data
   *          the file data
   * @param outputFilePath
   *          the path of the file on the printer, e.g. "E:LOGO.GRF"
   * @param appendCompletely
   *          whether the whole data follows the header
   * @param suppressZPLHeader
   *          whether the ZPL part of the header is left out
   * @return the header bytes
   * @throws ZebraIllegalArgumentException
   *           if the path is not valid.
   */
  public static byte[] getHeader(byte[] data, String outputFilePath, boolean appendCompletely, boolean suppressZPLHeader) throws ZebraIllegalArgumentException {
    throw new UnsupportedOperationException();
  }
}
