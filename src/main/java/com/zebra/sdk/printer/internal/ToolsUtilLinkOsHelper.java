package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.SGD;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Printer tools of a Link-OS printer: the directory label and the clock.
 */
public class ToolsUtilLinkOsHelper {

  private Connection connection;

  private PrinterLanguage language;

  /**
   * Creates the tools helper.
   *
   * @param connection
   *          the printer connection
   * @param language
   *          the printer control language
   */
  public ToolsUtilLinkOsHelper(Connection connection, PrinterLanguage language) {
    this.connection = connection;
    this.language = language;
  }

  /**
   * Prints the directory label of the printer.
   *
   * @throws ConnectionException
   *           if there is a communication error.
   */
  public void printDirectoryLabel() throws ConnectionException {
    connection.write("^XA^WDE:*.*^XZ".getBytes());
  }

  /**
   * Sets the real-time clock of the printer.
   *
   * @param clockCommand
   *          the date and time to set: "MM-dd-yyyy", "HH:mm:ss" or both, space-separated
   * @throws ConnectionException
   *           if there is a communication error.
   * @throws ZebraIllegalArgumentException
   *           if the date and time are malformed.
   */
  public void setClock(String clockCommand) throws ConnectionException, ZebraIllegalArgumentException {
    String[] parts = clockCommand.split(" ", -1);
    String date = null;
    String time = null;
    if (parts.length == 2 && isValid(parts[0], "MM-dd-yyyy") && isValid(parts[1], "HH:mm:ss")) {
      date = parts[0];
      time = parts[1];
    } else if (parts.length == 1 && isValid(parts[0], "MM-dd-yyyy")) {
      date = parts[0];
    } else if (parts.length == 1 && isValid(parts[0], "HH:mm:ss")) {
      time = parts[0];
    } else {
      throw new ZebraIllegalArgumentException("Invalid clock value \"" + clockCommand + "\": expected MM-dd-yyyy, HH:mm:ss or both");
    }
    if (date != null) {
      SGD.SET("rtc.date", date, connection);
    }
    if (time != null) {
      SGD.SET("rtc.time", time, connection);
    }
  }

  /**
   * Strict: the text must be a real date or time written exactly in the pattern.
   */
  private static boolean isValid(String text, String pattern) {
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    format.setLenient(false);
    try {
      return format.format(format.parse(text)).equals(text);
    } catch (ParseException e) {
      return false;
    }
  }
}
