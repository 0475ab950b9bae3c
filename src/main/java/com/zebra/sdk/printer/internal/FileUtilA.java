package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.PrinterObjectProperties;

import java.util.List;

/**
 * Base of the file helpers: reads the printer's directory listing over the connection.
 */
public abstract class FileUtilA {

  /** The printer connection. */
  protected Connection printerConnection;

  /**
   * Instantiates a new file util.
   *
   * @param connection
   *          the printer connection
   */
  public FileUtilA(Connection connection) {
    this.printerConnection = connection;
  }

  /**
   * Retrieves all of the file names stored on the printer.
   *
   * @return file names stored on the printer.
   * @throws ConnectionException
   *           if there is a communication error.
   * @throws ZebraIllegalArgumentException
   *           if the directory listing cannot be parsed.
   */
  public abstract String[] retrieveFileNames() throws ConnectionException, ZebraIllegalArgumentException;

  /**
   * Retrieves the names of the files with the given extensions.
   *
   * @param fileExtensions
   *          the file extensions to keep
   * @return the matching file names.
   * @throws ConnectionException
   *           if there is a communication error.
   * @throws ZebraIllegalArgumentException
   *           if the directory listing cannot be parsed.
   */
  public abstract String[] retrieveFileNames(String[] fileExtensions) throws ConnectionException, ZebraIllegalArgumentException;

  /**
   * Gets the properties of all of the objects on the printer.
   *
   * @return properties of all of the objects on the printer.
   * @throws ConnectionException
   *           if there is a communication error.
   * @throws ZebraIllegalArgumentException
   *           if the directory listing cannot be parsed.
   */
  public abstract List<PrinterObjectProperties> retrieveObjectsProperties() throws ConnectionException, ZebraIllegalArgumentException;

  /**
   * Reads the directory listing from the printer and extracts the file properties from it.
   *
   * @return the file properties.
   * @throws ConnectionException
   *           if there is a communication error.
   * @throws ZebraIllegalArgumentException
   *           if the directory listing cannot be parsed.
   */
  public PrinterFilePropertiesList retrieveFilePropertiesFromPrinter() throws ConnectionException, ZebraIllegalArgumentException {
    throw new UnsupportedOperationException();
  }

  /**
   * Extracts the file properties from a directory listing.
   *
   * @param dirResult
   *          the directory listing
   * @return the file properties.
   * @throws ZebraIllegalArgumentException
   *           if the directory listing cannot be parsed.
   */
  public PrinterFilePropertiesList extractFilePropertiesFromDirResult(String dirResult) throws ZebraIllegalArgumentException {
    throw new UnsupportedOperationException();
  }
}
