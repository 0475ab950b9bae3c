package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.PrinterLanguage;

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
    throw new UnsupportedOperationException();
  }

  /**
   * Sets the real-time clock of the printer.
   *
   * @param clockCommand
   *          the date and time to set
   * @throws ConnectionException
   *           if there is a communication error.
   * @throws ZebraIllegalArgumentException
   *           if the date and time are malformed.
   */
  public void setClock(String clockCommand) throws ConnectionException, ZebraIllegalArgumentException {
    throw new UnsupportedOperationException();
  }
}
