package com.zebra.sdk.printer.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.util.internal.FileUtilities;
import com.zebra.sdk.util.internal.FileWrapper;
import com.zebra.sdk.util.internal.PrinterFilePath;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

/**
 * Builds the download header that precedes a file stored on the printer. The header is
 * {@link FileWrapper#SIZE_OF_DZ_HEADER} bytes, or {@link FileWrapper#SIZE_OF_LINKOS_DZ_HEADER}
 * with its ZPL part; all numbers are big-endian:
 * <pre>
 *  0-3   size of the file data
 *  4-7   CRC-32 of the file data
 *  8     0 for the short header, 1 for the Link-OS header with its ZPL part
 *  9     1 if the whole data follows the header
 *  10    drive letter (0 if none)
 *  11-13 extension, zero-padded
 *  14-15 0
 *  16-23 (Link-OS header only) the first 8 letters of the name, zero-padded
 * </pre>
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
    PrinterFilePath path = FileUtilities.parseDriveAndExtension(outputFilePath);
    CRC32 crc = new CRC32();
    crc.update(data);
    ByteBuffer header = ByteBuffer.allocate(suppressZPLHeader ? FileWrapper.SIZE_OF_DZ_HEADER : FileWrapper.SIZE_OF_LINKOS_DZ_HEADER);
    header.putInt(data.length).putInt((int) crc.getValue());
    header.put((byte) (suppressZPLHeader ? 0 : 1)).put((byte) (appendCompletely ? 1 : 0));
    header.put((byte) (path.getDrive() == null ? 0 : path.getDrive().toUpperCase().charAt(0)));
    putText(header, 11, path.getExtension(), 3);
    if (!suppressZPLHeader) {
      putText(header, 16, path.getFileName(), 8);
    }
    return header.array();
  }

  private static void putText(ByteBuffer header, int offset, String text, int places) {
    byte[] letters = text.toUpperCase().getBytes();
    header.position(offset);
    header.put(letters, 0, Math.min(letters.length, places));
  }
}
