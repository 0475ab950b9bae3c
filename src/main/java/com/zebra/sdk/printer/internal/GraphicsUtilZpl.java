package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;

/**
 * Converts images to ZPL graphics and stores them on the printer.
 */
public class GraphicsUtilZpl {

  private Connection printerConnection;

  /**
   * Creates the graphics helper.
   *
   * @param connection
   *          the printer connection
   */
  public GraphicsUtilZpl(Connection connection) {
    this.printerConnection = connection;
  }

  /**
   * Stores the image on the printer as a graphic.
   *
   * @param printerDriveAndFileName
   *          the path on the printer, e.g. "R:SDK01.GRF"
   * @param image
   *          the image
   * @param width
   *          the width in dots
   * @param height
   *          the height in dots
   * @throws ConnectionException
   *           if there is a communication error.
   * @throws ZebraIllegalArgumentException
   *           if the path or the image is not valid.
   */
  public void storeImage(String printerDriveAndFileName, ZebraImageI image, int width, int height) throws ConnectionException, ZebraIllegalArgumentException {
    throw new UnsupportedOperationException();
  }
}
