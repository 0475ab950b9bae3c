package com.zebra.sdk.device;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.StorageInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * File operations on a Link-OS printer: storage information, storing, fetching and deleting files.
 */
public interface FileUtilLinkOs {

    /**
     * Returns the printer's storage drives.
     *
     * @return One entry per drive.
     * @throws ConnectionException There was a problem communicating with the printer.
     */
    List<StorageInfo> getStorageInfo() throws ConnectionException;

    /**
     * Stores a file on the printer under the name derived from the file itself.
     *
     * @param filePathOnDisk The path of the local file.
     * @throws ConnectionException There was a problem communicating with the printer.
     * @throws IOException The file could not be read.
     * @throws ZebraIllegalArgumentException The file name is not valid.
     */
    void storeFileOnPrinter(String filePathOnDisk) throws ConnectionException, IOException, ZebraIllegalArgumentException;

    /**
     * Stores a file on the printer under the given name.
     *
     * @param filePathOnDisk The path of the local file.
     * @param filePathOnPrinter The name on the printer, e.g. "E:LOGO.PNG".
     * @throws ConnectionException There was a problem communicating with the printer.
     * @throws IOException The file could not be read.
     * @throws ZebraIllegalArgumentException A file name is not valid.
     */
    void storeFileOnPrinter(String filePathOnDisk, String filePathOnPrinter) throws ConnectionException, IOException, ZebraIllegalArgumentException;

    /**
     * Stores data on the printer under the given name.
     *
     * @param dataToStore The file contents.
     * @param filePathOnPrinter The name on the printer, e.g. "E:LOGO.PNG".
     * @throws ConnectionException There was a problem communicating with the printer.
     * @throws ZebraIllegalArgumentException The file name is not valid.
     */
    void storeFileOnPrinter(byte[] dataToStore, String filePathOnPrinter) throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * Deletes the files matching the given name or pattern from the printer.
     *
     * @param filePathOnPrinter The name or pattern, e.g. "E:*.ZPL".
     * @throws ConnectionException There was a problem communicating with the printer.
     */
    void deleteFile(String filePathOnPrinter) throws ConnectionException;

    /**
     * Fetches a file from the printer in a form that can be stored back on a printer.
     *
     * @param filePathOnPrinter The name on the printer.
     * @return The file as a downloadable object.
     * @throws ConnectionException There was a problem communicating with the printer.
     * @throws ZebraIllegalArgumentException The name or the reply is not valid.
     */
    byte[] getPrinterDownloadableObjectFromPrinter(String filePathOnPrinter) throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * Fetches the contents of a file on the printer.
     *
     * @param filePathOnPrinter The name on the printer.
     * @return The file contents.
     * @throws ConnectionException There was a problem communicating with the printer.
     * @throws ZebraIllegalArgumentException The name or the reply is not valid.
     */
    byte[] getObjectFromPrinter(String filePathOnPrinter) throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * Writes the contents of a file on the printer to a stream.
     *
     * @param outputStream Receives the file contents.
     * @param filePathOnPrinter The name on the printer.
     * @throws ConnectionException There was a problem communicating with the printer.
     * @throws ZebraIllegalArgumentException The name or the reply is not valid.
     */
    void getObjectFromPrinter(OutputStream outputStream, String filePathOnPrinter) throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * Fetches the contents of a file on the printer over FTP.
     *
     * @param filePathOnPrinter The name on the printer.
     * @param ftpPassword The password of the printer's FTP login.
     * @return The file contents.
     * @throws ConnectionException There was a problem communicating with the printer.
     * @throws ZebraIllegalArgumentException The name is not valid.
     */
    byte[] getObjectFromPrinterViaFtp(String filePathOnPrinter, String ftpPassword) throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * Writes the contents of a file on the printer, fetched over FTP, to a stream.
     *
     * @param outputStream Receives the file contents.
     * @param filePathOnPrinter The name on the printer.
     * @param ftpPassword The password of the printer's FTP login.
     * @throws ConnectionException There was a problem communicating with the printer.
     * @throws ZebraIllegalArgumentException The name is not valid.
     */
    void getObjectFromPrinterViaFtp(OutputStream outputStream, String filePathOnPrinter, String ftpPassword) throws ConnectionException, ZebraIllegalArgumentException;
}
