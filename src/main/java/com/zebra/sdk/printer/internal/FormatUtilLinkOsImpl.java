/*
 * Fills a format stored on a Link-OS printer with variable data and prints it. The format is
 * fetched, its ^DF header is removed, each ^XG^FN graphic recall gets a file name, each remaining
 * ^FN becomes ^FD field data, and the result is written to the printer's connection. The graphics
 * overloads first store each image on the printer, record its file name as that field's value,
 * then take the same path. Overloads without a charset use the file.encoding system property.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.FormatUtilLinkOs;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.util.internal.ZPLUtilities;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * An implementation of {@link FormatUtilLinkOs} for Link-OS printers.
 */
public class FormatUtilLinkOsImpl implements FormatUtilLinkOs{

  /**
   * Supplies both the stored format and the connection that the filled format and any images are
   * written to.
   */
  private ZebraPrinterLinkOs printer;

  /**
   * Instantiates a new format util link os impl.
   *
   * @param printer
   *          the printer
   */
  public FormatUtilLinkOsImpl(ZebraPrinterLinkOs printer){
    this.printer = printer;
  }

  @Override
  public void printStoredFormatWithVarGraphics(String storedFormatName, Map<Integer, String> variableFields) throws ConnectionException {
    printStoredFormatWithVarGraphics(storedFormatName, variableFields, System.getProperty("file.encoding"));
  }

  @Override
  public void printStoredFormatWithVarGraphics(String storedFormatName, Map<Integer, String> variableFields, String charsetName)
      throws ConnectionException {
    try {
      int variableNumberIndex;
      int startIndex;
      // The drive prefix and extension are cut off to match the ^DF header, so "E:LABEL.ZPL" gives
      // "LABEL".
      String name = storedFormatName.substring(storedFormatName.indexOf(":") + 1, storedFormatName.lastIndexOf("."));
      String format = ZPLUtilities.replaceInternalCharactersWithReadableCharacters(new String(this.printer.retrieveFormatFromPrinter(storedFormatName)));
      // Both header forms, "^DFLABEL," and "^DFE:LABEL.ZPL^FS", are removed so only the format
      // body is sent.
      String dfFormat = "^DF" + name + ",";
      format = format.replace(dfFormat, "");
      dfFormat = "^DF" + storedFormatName + "^FS";
      format = format.replace(dfFormat, "");

      startIndex = 0;
      // Each ^XG^FN<n> ties a graphic recall to field n. The number ends at the comma or opening
      // quote, whichever comes first, and a quoted default right after the number is dropped.
      // With field 3 set to "R:SDK01.GRF", "^XG^FN3,1,1" becomes "^XGR:SDK01.GRF,1,1".
      while ((startIndex = format.indexOf("^XG^FN", startIndex + 1)) != -1) {
        int endIndex = format.indexOf(",", startIndex);
        int beginQuote = format.indexOf("\"", startIndex);
        int firstStop;

        if (beginQuote != -1) {
          if (endIndex < beginQuote) {
            firstStop = endIndex;
          } else {
            firstStop = beginQuote;
          }
          variableNumberIndex = Integer.parseInt(format.substring(startIndex + 6, firstStop));
          if (firstStop == beginQuote) {
            int endQuote = format.indexOf("\"", beginQuote + 1);
            format = format.substring(0, beginQuote) + format.substring(endQuote + 1);
          }
        } else {
          firstStop = endIndex;
          variableNumberIndex = Integer.parseInt(format.substring(startIndex + 6, endIndex));
        }
        String variableData = variableFields.get(variableNumberIndex);
        // This recall's own ^FN and number give way to the value, taken as plain text; a field
        // without a value is left empty.
        format = format.substring(0, startIndex + 3) + (variableData == null ? "" : variableData) + format.substring(firstStop);
      }

      startIndex = 0;
      // Each pass searches from the start again; the loop ends because every pass removes the ^FN
      // it found.
      while ((startIndex = format.indexOf("^FN")) != -1) {
        int endIndex = format.indexOf("^", startIndex + 1);
        int beginQuote = format.indexOf("\"", startIndex + 1);

        // When the field already carries ^FD data, only the ^FN text is dropped, so
        // "^FN2^FDABC^FS" becomes "^FDABC^FS".
        if (format.startsWith("^FD", endIndex)) {
          String fdText = format.substring(endIndex, format.indexOf("^", endIndex + 1));
          format = format.substring(0, startIndex) + fdText + format.substring(endIndex + fdText.length());
        } else {
          // Otherwise ^FN and its number turn into ^FD plus the value, so "^FN4^FS" with field 4
          // set to "ABC" gives "^FDABC^FS".
          variableNumberIndex = getVariableNumber(format, startIndex, endIndex, beginQuote);
          String variableData = variableFields.get(variableNumberIndex);
          // Only this ^FN text is replaced; a field without a value is left empty.
          format = format.substring(0, startIndex) + "^FD" + (variableData == null ? "" : variableData) + format.substring(endIndex);
        }
      }

      // Readable characters are turned back into internal ones before encoding with charsetName;
      // an unknown charset surfaces as a ConnectionException.
      this.printer.getConnection().write(ZPLUtilities.replaceAllWithInternalCharacters(format).getBytes(charsetName));
    } catch (UnsupportedEncodingException e) {
      throw new ConnectionException(e.getLocalizedMessage());
    }
  }

  @Override
  public void printStoredFormatWithVarGraphics(String storedFormatName,  Map<Integer, ZebraImageI> graphics, Map<Integer, String> variableFields) throws ConnectionException {
    printStoredFormatWithVarGraphics(storedFormatName, graphics, variableFields, System.getProperty("file.encoding"));
  }

  /**
   * Keys of graphics are field numbers; each image is stored before the format is filled so its
   * ^XG^FN recall can name the stored file.
   */
  @Override
  public void printStoredFormatWithVarGraphics(String storedFormatName,  Map<Integer, ZebraImageI> graphics, Map<Integer, String> variableFields, String charsetName) throws ConnectionException {
    GraphicsUtilZpl graphicsUtil = new GraphicsUtilZpl(printer.getConnection());
    int count = 1;
    for(Integer number: graphics.keySet()) {
      try {
        // Files are numbered in key-set iteration order, so keys iterated as 5 then 7 give
        // R:SDK01.GRF and R:SDK02.GRF.
        String filename = "R:SDK" + String.format("%02d", count++) + ".GRF";
        graphicsUtil.storeImage(filename, graphics.get(number), graphics.get(number).getWidth(), graphics.get(number).getHeight());
        // This changes the caller's variableFields map, and the file name replaces any value it
        // held for that field number.
        variableFields.put(number, filename);
      } catch (ZebraIllegalArgumentException e) {
        // A failed store stops the loop, and the format is not printed.
        throw new ConnectionException(e.getLocalizedMessage());
      }
    }
    printStoredFormatWithVarGraphics(storedFormatName, variableFields, charsetName);
  }

  /**
   * Parses the digits after ^FN up to endIndex, or up to beginQuote when a quote comes first; a
   * beginQuote of -1 means no quote, and non-digits throw NumberFormatException.
   */
  private int getVariableNumber(String format, int startIndex, int endIndex, int beginQuote) {
    int variableNumberIndex;
    if (beginQuote != -1) {
      if (endIndex < beginQuote) {
        variableNumberIndex = Integer.parseInt(format.substring(startIndex + 3, endIndex));
      } else {
        variableNumberIndex = Integer.parseInt(format.substring(startIndex + 3, beginQuote));
      }
    } else {
      variableNumberIndex = Integer.parseInt(format.substring(startIndex + 3, endIndex));
    }
    return variableNumberIndex;
  }
}
