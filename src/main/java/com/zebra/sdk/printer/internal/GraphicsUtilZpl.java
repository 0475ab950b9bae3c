package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.graphics.internal.ZebraImageInternal;
import com.zebra.sdk.util.internal.FileUtilities;
import com.zebra.sdk.util.internal.PrinterFilePath;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Converts images to ZPL graphics and stores them on the printer.
 */
public class GraphicsUtilZpl {

  private static final String HEX_DIGITS = "0123456789ABCDEF";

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
   * Stores the image on the printer as a graphic ({@code ~DG}); the file is always a .GRF.
   *
   * @param printerDriveAndFileName
   *          the path on the printer, e.g. "R:SDK01.GRF"
   * @param image
   *          the image
   * @param width
   *          the width in dots, the image's own if 0 or less
   * @param height
   *          the height in dots, the image's own if 0 or less
   * @throws ConnectionException
   *           if there is a communication error.
   * @throws ZebraIllegalArgumentException
   *           if the path or the image is not valid.
   */
  public void storeImage(String printerDriveAndFileName, ZebraImageI image, int width, int height) throws ConnectionException, ZebraIllegalArgumentException {
    PrinterFilePath path = FileUtilities.parseDriveAndExtension(printerDriveAndFileName);
    String name = new PrinterFilePath(path.getDrive(), path.getFileName(), "GRF").toString();
    printerConnection.write(("~DG" + name + "," + getGraphicData(image, width, height)).getBytes());
  }

  /**
   * Converts the image to ZPL graphic data: one bit a dot, set for black (luminance under half;
   * transparent counts as white), each row padded to whole bytes.
   *
   * @param image
   *          the image
   * @param width
   *          the width in dots, the image's own if 0 or less; else the image is scaled
   * @param height
   *          the height in dots, the image's own if 0 or less; else the image is scaled
   * @return "total bytes,bytes a row,hex data"
   * @throws ZebraIllegalArgumentException
   *           if the image was not made by the image factory.
   */
  public static String getGraphicData(ZebraImageI image, int width, int height) throws ZebraIllegalArgumentException {
    if (!(image instanceof ZebraImageInternal)) {
      throw new ZebraIllegalArgumentException("The image was not made by ZebraImageFactory");
    }
    BufferedImage source = ((ZebraImageInternal) image).getBufferedImage();
    width = width > 0 ? width : source.getWidth();
    height = height > 0 ? height : source.getHeight();
    BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = scaled.createGraphics();
    graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    graphics.drawImage(source, 0, 0, width, height, null);
    graphics.dispose();
    int bytesPerRow = (width + 7) / 8;
    StringBuilder hex = new StringBuilder(bytesPerRow * height * 2);
    for (int y = 0; y < height; y++) {
      for (int column = 0; column < bytesPerRow; column++) {
        int bits = 0;
        for (int bit = 0; bit < 8 && column * 8 + bit < width; bit++) {
          int argb = scaled.getRGB(column * 8 + bit, y);
          int luminance = (299 * ((argb >> 16) & 0xFF) + 587 * ((argb >> 8) & 0xFF) + 114 * (argb & 0xFF)) / 1000;
          if ((argb >>> 24) >= 128 && luminance < 128) {
            bits |= 0x80 >> bit;
          }
        }
        hex.append(HEX_DIGITS.charAt(bits >> 4)).append(HEX_DIGITS.charAt(bits & 0xF));
      }
    }
    return bytesPerRow * height + "," + bytesPerRow + "," + hex;
  }
}
