package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.ZebraPrinter;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.commons.io.FileUtils;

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
    byte[] contents;
    try {
      contents = FileUtils.readFileToByteArray(new File(filePath));
    } catch (IOException e) {
      throw new ConnectionException(e.getLocalizedMessage());
    }
    connection.write(contents);
  }

  /**
   * Writes the bytes of the file to the printer unchanged, in chunks, reporting the bytes written after each.
   */
  @Override
  public void sendFileContents(String filePath, ProgressMonitor progressMonitor) throws ConnectionException {
    byte[] contents;
    try {
      contents = FileUtils.readFileToByteArray(new File(filePath));
    } catch (IOException e) {
      throw new ConnectionException(e.getLocalizedMessage());
    }
    int written = 0;
    while (written < contents.length) {
      int count = Math.min(FILE_CHUNK_SIZE, contents.length - written);
      connection.write(contents, written, count);
      written += count;
      progressMonitor.updateProgress(written, contents.length);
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
    throw new UnsupportedOperationException();
  }

  @Override
  public void printImage(String imageFilePath, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException, IOException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void printImage(ZebraImageI image, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void printStoredFormat(String formatPathOnPrinter, String[] vars) throws ConnectionException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void printStoredFormat(String formatPathOnPrinter, Map<Integer, String> vars) throws ConnectionException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void printStoredFormat(String formatPathOnPrinter, String[] vars, String encoding) throws ConnectionException, UnsupportedEncodingException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void printStoredFormat(String formatPathOnPrinter, Map<Integer, String> vars, String encoding) throws ConnectionException, UnsupportedEncodingException {
    throw new UnsupportedOperationException();
  }

  @Override
  public FieldDescriptionData[] getVariableFields(String formatPathOnPrinter) {
    throw new UnsupportedOperationException();
  }

}
