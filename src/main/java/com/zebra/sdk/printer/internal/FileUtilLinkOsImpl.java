package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.FileUtilLinkOs;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.StorageInfo;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Stores, fetches and deletes files on a Link-OS printer.
 */
public class FileUtilLinkOsImpl implements FileUtilLinkOs {

  private ZebraPrinterLinkOs printer;

  /**
   * Creates the file helper of a Link-OS printer.
   *
   * @param printer
   *          the printer whose connection is used
   */
  public FileUtilLinkOsImpl(ZebraPrinterLinkOs printer) {
    this.printer = printer;
  }

  @Override
  public List<StorageInfo> getStorageInfo() throws ConnectionException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void storeFileOnPrinter(String filePathOnDisk) throws ConnectionException, IOException, ZebraIllegalArgumentException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void storeFileOnPrinter(String filePathOnDisk, String filePathOnPrinter) throws ConnectionException, IOException, ZebraIllegalArgumentException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void storeFileOnPrinter(byte[] dataToStore, String filePathOnPrinter) throws ConnectionException, ZebraIllegalArgumentException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void deleteFile(String filePathOnPrinter) throws ConnectionException {
    throw new UnsupportedOperationException();
  }

  @Override
  public byte[] getPrinterDownloadableObjectFromPrinter(String objectPathOnPrinter) throws ConnectionException, ZebraIllegalArgumentException {
    throw new UnsupportedOperationException();
  }

  @Override
  public byte[] getObjectFromPrinter(String objectPathOnPrinter) throws ConnectionException, ZebraIllegalArgumentException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void getObjectFromPrinter(OutputStream outputStream, String objectPathOnPrinter) throws ConnectionException, ZebraIllegalArgumentException {
    throw new UnsupportedOperationException();
  }

  @Override
  public byte[] getObjectFromPrinterViaFtp(String objectPathOnPrinter, String ftpAddress) throws ConnectionException, ZebraIllegalArgumentException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void getObjectFromPrinterViaFtp(OutputStream outputStream, String objectPathOnPrinter, String ftpAddress) throws ConnectionException, ZebraIllegalArgumentException {
    throw new UnsupportedOperationException();
  }
}
