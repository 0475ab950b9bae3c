package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.CsvPrinter;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.operations.internal.ObjectGrabberOperation;
import com.zebra.sdk.util.fileConversion.internal.DZ_UnwrapperStream;
import com.zebra.sdk.util.fileConversion.internal.HzoToDzConverterStream;
import com.zebra.sdk.util.fileConversion.internal.MPF_UnwrapperStream;
import com.zebra.sdk.util.internal.ReflectionUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * A ZPL printer on a connection. Commands and files are written to the connection as they are.
 */
public class ZebraPrinterZpl implements ZebraPrinter {

  private static final int FILE_CHUNK_SIZE = 4096;

  private Connection connection;

  private PrinterLanguage language;

  /**
   * Creates a ZPL printer on the connection.
   *
   * @param connection
   *          the printer connection
   */
  public ZebraPrinterZpl(Connection connection) {
    this(connection, PrinterLanguage.ZPL);
  }

  /**
   * Creates a printer on the connection whose language is already known.
   *
   * @param connection
   *          the printer connection
   * @param language
   *          the language the printer reported
   */
  public ZebraPrinterZpl(Connection connection, PrinterLanguage language) {
    this.connection = connection;
    this.language = language;
  }

  @Override
  public PrinterLanguage getPrinterControlLanguage() {
    return language;
  }

  @Override
  public Connection getConnection() {
    return connection;
  }

  @Override
  public void setConnection(Connection connection) {
    this.connection = connection;
  }

  /**
   * Writes the command to the printer in the platform default encoding.
   */
  @Override
  public void sendCommand(String command) throws ConnectionException {
    connection.write(command.getBytes());
  }

  /**
   * Writes the command to the printer in the given encoding.
   */
  @Override
  public void sendCommand(String command, String encoding) throws ConnectionException, UnsupportedEncodingException {
    connection.write(command.getBytes(encoding));
  }

  /**
   * Writes the bytes of the file to the printer unchanged.
   */
  @Override
  public void sendFileContents(String filePath) throws ConnectionException {
    byte[] contents = readFile(filePath);
    connection.write(contents);
  }

  /**
   * Writes the bytes of the file to the printer unchanged, in chunks, reporting the bytes written after each.
   */
  @Override
  public void sendFileContents(String filePath, ProgressMonitor progressMonitor) throws ConnectionException {
    byte[] contents = readFile(filePath);
    int written = 0;
    while (written < contents.length) {
      int count = Math.min(FILE_CHUNK_SIZE, contents.length - written);
      connection.write(contents, written, count);
      written += count;
      progressMonitor.updateProgress(written, contents.length);
    }
  }

  private static byte[] readFile(String filePath) throws ConnectionException {
    try {
      return FileUtils.readFileToByteArray(new File(filePath));
    } catch (IOException e) {
      throw new ConnectionException(e.getLocalizedMessage());
    }
  }

  @Override
  public String[] retrieveFileNames() throws ConnectionException, ZebraIllegalArgumentException {
    return new FileUtilZpl(connection).retrieveFileNames();
  }

  @Override
  public String[] retrieveFileNames(String[] extensions) throws ConnectionException, ZebraIllegalArgumentException {
    return new FileUtilZpl(connection).retrieveFileNames(extensions);
  }

  @Override
  public void printImage(String imageFilePath, int x, int y) throws ConnectionException, IOException {
    printImage(imageFilePath, x, y, 0, 0, false);
  }

  @Override
  public void printImage(String imageFilePath, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException, IOException {
    printImage(ReflectionUtil.invokeZebraImageFactory_getImage(imageFilePath), x, y, width, height, insideFormat);
  }

  /**
   * Sends the image as a graphic field at x,y ({@code ^FO^GFA}), inside {@code ^XA..^XZ} unless
   * insideFormat; width and height 0 or less keep the image's own size.
   */
  @Override
  public void printImage(ZebraImageI image, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException {
    String data;
    try {
      data = GraphicsUtilZpl.getGraphicData(image, width, height);
    } catch (ZebraIllegalArgumentException e) {
      throw new ConnectionException(e.getLocalizedMessage());
    }
    // ^GFA takes the total byte count twice: as data sent and as graphic field size
    String field = "^FO" + x + "," + y + "^GFA," + data.substring(0, data.indexOf(',')) + "," + data + "^FS";
    sendCommand(insideFormat ? field : "^XA" + field + "^XZ");
  }

  /**
   * Prints the stored format with item i of vars in field i+1, in the platform default encoding.
   */
  @Override
  public void printStoredFormat(String formatPathOnPrinter, String[] vars) throws ConnectionException {
    sendCommand(storedFormatCommand(formatPathOnPrinter, fieldsOf(vars)));
  }

  @Override
  public void printStoredFormat(String formatPathOnPrinter, Map<Integer, String> vars) throws ConnectionException {
    sendCommand(storedFormatCommand(formatPathOnPrinter, vars));
  }

  @Override
  public void printStoredFormat(String formatPathOnPrinter, String[] vars, String encoding) throws ConnectionException, UnsupportedEncodingException {
    sendCommand(storedFormatCommand(formatPathOnPrinter, fieldsOf(vars)), encoding);
  }

  @Override
  public void printStoredFormat(String formatPathOnPrinter, Map<Integer, String> vars, String encoding) throws ConnectionException, UnsupportedEncodingException {
    sendCommand(storedFormatCommand(formatPathOnPrinter, vars), encoding);
  }

  private static Map<Integer, String> fieldsOf(String[] vars) {
    Map<Integer, String> fields = new LinkedHashMap<Integer, String>();
    for (int i = 0; i < vars.length; i++) {
      fields.put(i + 1, vars[i]);
    }
    return fields;
  }

  /** {@code ^XA^XF<path>^FS}, then {@code ^FN<n>^FD<data>^FS} a field, then {@code ^XZ}. */
  private static String storedFormatCommand(String formatPathOnPrinter, Map<Integer, String> vars) {
    StringBuilder command = new StringBuilder("^XA^XF").append(formatPathOnPrinter).append("^FS");
    for (Map.Entry<Integer, String> field : vars.entrySet()) {
      command.append("^FN").append(field.getKey()).append("^FD").append(field.getValue()).append("^FS");
    }
    return command.append("^XZ").toString();
  }

  /**
   * Reads the stored format and describes each field number once (with the first prompt given); on
   * failure prints the stack trace and returns no fields.
   */
  @Override
  public FieldDescriptionData[] getVariableFields(String formatPathOnPrinter) {
    Map<Integer, FieldDescriptionData> fields = new LinkedHashMap<Integer, FieldDescriptionData>();
    InputStream reply = null;
    try {
      reply = new ObjectGrabberOperation(formatPathOnPrinter, connection, language, null).execute();
      InputStream format = reply instanceof MultipartFormReceiverStream ? new MPF_UnwrapperStream(reply) : new DZ_UnwrapperStream(new HzoToDzConverterStream(reply));
      Matcher field = CsvPrinter.FIELD_PATTERN.matcher(new String(IOUtils.toByteArray(format)));
      while (field.find()) {
        Integer number = Integer.valueOf(field.group(1));
        if (!fields.containsKey(number) || fields.get(number).fieldName == null) {
          fields.put(number, new FieldDescriptionData(number, field.group(2)));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return new FieldDescriptionData[0];
    } finally {
      IOUtils.closeQuietly(reply);
    }
    return fields.values().toArray(new FieldDescriptionData[0]);
  }

}
