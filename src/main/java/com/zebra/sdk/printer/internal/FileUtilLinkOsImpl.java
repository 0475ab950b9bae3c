package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.StatusConnection;
import com.zebra.sdk.device.FileUtilLinkOs;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.StorageInfo;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.printer.operations.internal.ObjectGrabberOperation;
import com.zebra.sdk.util.fileConversion.internal.HzoToDzConverterStream;
import com.zebra.sdk.util.internal.FileUtilities;
import com.zebra.sdk.util.internal.FileWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Stores, fetches and deletes files on a Link-OS printer.
 */
public class FileUtilLinkOsImpl implements FileUtilLinkOs {

  /** The FTP port used instead of 21 when this system property is set. */
  private static final String FTP_PORT_PROPERTY = "com.zebra.sdk.ftp.port";

  /** The user name of the printer's FTP login; the password is the caller's. */
  private static final String FTP_USER = "admin";

  /** How many letters of the local name and extension a derived printer name keeps. */
  private static final int NAME_LETTERS = 16, EXTENSION_LETTERS = 3;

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

  /**
   * Reads the drives with ^HW, over a status channel with the JSON "file.drive_info", and in line
   * print mode with its SGD.
   */
  @Override
  public List<StorageInfo> getStorageInfo() throws ConnectionException {
    FileUtilZpl fileUtil = new FileUtilZpl(printer.getConnection());
    if (printer.getConnection() instanceof StatusConnection) {
      return fileUtil.getStorageInfoViaJsonChannel();
    } else if (printer.getPrinterControlLanguage() == PrinterLanguage.LINE_PRINT) {
      return fileUtil.getStorageInfoViaSgd();
    }
    return fileUtil.getStorageInfo();
  }

  /**
   * Stores the file as "E:" and the first 16 letters of its name and 3 of its extension.
   */
  @Override
  public void storeFileOnPrinter(String filePathOnDisk) throws ConnectionException, IOException, ZebraIllegalArgumentException {
    String name = new File(filePathOnDisk).getName();
    int dot = name.lastIndexOf('.');
    String extension = dot < 0 ? "" : name.substring(dot + 1);
    name = dot < 0 ? name : name.substring(0, dot);
    String nameOnPrinter = "E:" + name.substring(0, Math.min(name.length(), NAME_LETTERS)) + "."
        + extension.substring(0, Math.min(extension.length(), EXTENSION_LETTERS));
    storeFileOnPrinter(filePathOnDisk, nameOnPrinter.toUpperCase());
  }

  @Override
  public void storeFileOnPrinter(String filePathOnDisk, String filePathOnPrinter) throws ConnectionException, IOException, ZebraIllegalArgumentException {
    storeFileOnPrinter(FileUtils.readFileToByteArray(new File(filePathOnDisk)), filePathOnPrinter);
  }

  /**
   * Sends the data with a CISDF header, which names the file and its drive.
   */
  @Override
  public void storeFileOnPrinter(byte[] dataToStore, String filePathOnPrinter) throws ConnectionException, ZebraIllegalArgumentException {
    FileUtilities.parseDriveAndExtension(filePathOnPrinter);
    printer.getConnection().write(FileWrapper.wrapFileWithCisdfHeader(dataToStore, filePathOnPrinter));
  }

  /**
   * Sends ^ID, which deletes from R: when the name has no drive.
   */
  @Override
  public void deleteFile(String filePathOnPrinter) throws ConnectionException {
    printer.getConnection().write(("^XA^ID" + filePathOnPrinter + "^XZ").getBytes());
  }

  @Override
  public byte[] getPrinterDownloadableObjectFromPrinter(String objectPathOnPrinter) throws ConnectionException, ZebraIllegalArgumentException {
    try {
      return IOUtils.toByteArray(new HzoToDzConverterStream(grabObject(objectPathOnPrinter)));
    } catch (IOException e) {
      throw new ConnectionException(e.getLocalizedMessage());
    }
  }

  @Override
  public byte[] getObjectFromPrinter(String objectPathOnPrinter) throws ConnectionException, ZebraIllegalArgumentException {
    ByteArrayOutputStream contents = new ByteArrayOutputStream();
    getObjectFromPrinter(contents, objectPathOnPrinter);
    return contents.toByteArray();
  }

  @Override
  public void getObjectFromPrinter(OutputStream outputStream, String objectPathOnPrinter) throws ConnectionException, ZebraIllegalArgumentException {
    try {
      FileWrapper.unwrapHZOResult(outputStream, objectPathOnPrinter, IOUtils.toString(grabObject(objectPathOnPrinter), "ISO-8859-1"));
    } catch (IOException e) {
      throw new ConnectionException(e.getLocalizedMessage());
    }
  }

  @Override
  public byte[] getObjectFromPrinterViaFtp(String objectPathOnPrinter, String ftpPassword) throws ConnectionException, ZebraIllegalArgumentException {
    ByteArrayOutputStream contents = new ByteArrayOutputStream();
    getObjectFromPrinterViaFtp(contents, objectPathOnPrinter, ftpPassword);
    return contents.toByteArray();
  }

  /**
   * Fetches the file over FTP from the host of the printer's connection, port 21 unless the
   * system property {@code com.zebra.sdk.ftp.port} names another.
   */
  @Override
  public void getObjectFromPrinterViaFtp(OutputStream outputStream, String objectPathOnPrinter, String ftpPassword) throws ConnectionException, ZebraIllegalArgumentException {
    FTPClient ftp = new FTPClient();
    try {
      ftp.connect(PortStatus.getAddress(printer.getConnection()), Integer.parseInt(System.getProperty(FTP_PORT_PROPERTY, "21")));
      if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(FTP_USER, ftpPassword) || !ftp.setFileType(FTP.BINARY_FILE_TYPE)) {
        throw new ConnectionException(ftp.getReplyString().trim());
      }
      ftp.enterLocalPassiveMode();
      if (!ftp.retrieveFile(objectPathOnPrinter, outputStream)) {
        throw new ConnectionException(ftp.getReplyString().trim());
      }
      ftp.logout();
    } catch (IOException e) {
      throw new ConnectionException(e.getLocalizedMessage());
    } finally {
      try {
        ftp.disconnect();
      } catch (IOException e) {
        // closing anyway
      }
    }
  }

  /**
   * Asks the printer for the object with ^HZO, refusing a type that ^HZO cannot return.
   */
  private InputStream grabObject(String objectPathOnPrinter) throws ConnectionException, ZebraIllegalArgumentException, IOException {
    String extension = FileUtilities.parseDriveAndExtension(objectPathOnPrinter).getExtension();
    if (!FileWrapper.isHzoExtension(extension)) {
      throw new ZebraIllegalArgumentException("Files of type " + extension + " cannot be read from the printer");
    }
    Connection connection = printer.getConnection();
    return new ObjectGrabberOperation(objectPathOnPrinter, connection, printer.getPrinterControlLanguage(), printer.getLinkOsInformation()).execute();
  }
}
