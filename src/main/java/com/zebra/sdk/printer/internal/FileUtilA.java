package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.PrinterCommandImpl;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.PrinterObjectProperties;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the file helpers: reads the printer's directory listing over the connection.
 */
public abstract class FileUtilA {

  /** Asks the printer for the XML listing of the objects on every drive (^HZL). */
  private static final String OBJECT_LISTING_COMMAND = "^XA^HZL^XZ";

  /** A file line of the ^HW directory text: {@code *E:LOGO.GRF  1024}. */
  private static final Pattern DIRECTORY_FILE_LINE = Pattern.compile("^\\s*\\*\\s*([A-Za-z]):(\\S+)\\.([^.\\s]+)\\s+(\\d+)\\s*$");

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
   * Reads the object listing (^HZL) from the printer and extracts the file properties from it.
   *
   * @return the file properties.
   * @throws ConnectionException
   *           if there is a communication error.
   * @throws ZebraIllegalArgumentException
   *           if the directory listing cannot be parsed.
   */
  public PrinterFilePropertiesList retrieveFilePropertiesFromPrinter() throws ConnectionException, ZebraIllegalArgumentException {
    byte[] response = new PrinterCommandImpl(OBJECT_LISTING_COMMAND).sendAndWaitForResponse(printerConnection,
        printerConnection.getMaxTimeoutForRead(), printerConnection.getTimeToWaitForMoreData());
    return extractFilePropertiesFromDirResult(new String(response));
  }

  /**
   * Extracts the file properties from the directory text of ^HW: one line {@code *E:LOGO.GRF 1024}
   * per file (other lines, such as the {@code bytes free} lines, are skipped).
   *
   * @param dirResult
   *          the directory listing
   * @return the file properties.
   * @throws ZebraIllegalArgumentException
   *           if the directory listing cannot be parsed.
   */
  public PrinterFilePropertiesList extractFilePropertiesFromDirResult(String dirResult) throws ZebraIllegalArgumentException {
    PrinterFilePropertiesList filePropertyList = new PrinterFilePropertiesList();
    for (String line : dirResult.split("[\\r\\n\\x02\\x03]+")) {
      Matcher matcher = DIRECTORY_FILE_LINE.matcher(line);
      if (matcher.matches()) {
        filePropertyList.add(new PrinterFilePropertiesZpl(matcher.group(1).toUpperCase() + ":", matcher.group(2), matcher.group(3),
            Long.parseLong(matcher.group(4)), 0));
      }
    }
    return filePropertyList;
  }
}
