package com.zebra.sdk.util.internal;

import com.zebra.sdk.util.fileConversion.internal.PrinterFileType;
import com.zebra.sdk.util.fileConversion.internal.PrinterWrappingType;

import java.io.IOException;
import java.io.InputStream;

/**
 * Describes a file to be stored on a printer: its size, the two check values of its CISDF
 * header (the CRC16 line and the checksum line), its name, type and wrapping.
 */
public class PrinterFileMetadata {

    private static final String NO_CHECK_VALUE = "0000";

    private final long fileSize;
    private final String crc16;
    private final String checkSum;
    private final String fileName;
    private PrinterFileType printerFileType;
    private PrinterWrappingType printerWrappingType;

    /**
     * Creates the metadata from the values of a CISDF header.
     *
     * @param fileSize The size of the file contents in bytes.
     * @param crc16 The CRC16 line of the header.
     * @param checkSum The checksum line of the header.
     * @param fileName The file name.
     */
    public PrinterFileMetadata(long fileSize, String crc16, String checkSum, String fileName) {
        this.fileSize = fileSize;
        this.crc16 = crc16;
        this.checkSum = checkSum;
        this.fileName = fileName;
    }

    /**
     * Creates the metadata of a file whose name is given elsewhere.
     *
     * @param fileSize The size of the file contents in bytes.
     * @param crc16 The CRC16 line of the header.
     * @param checkSum The checksum line of the header.
     */
    public PrinterFileMetadata(long fileSize, String crc16, String checkSum) {
        this(fileSize, crc16, checkSum, null);
    }

    /**
     * Creates the metadata by reading a stream to its end; the size is the number of bytes read
     * and both check values are "0000".
     *
     * @param fileContents The file contents.
     * @throws IOException The stream could not be read.
     */
    public PrinterFileMetadata(InputStream fileContents) throws IOException {
        this(countBytes(fileContents), NO_CHECK_VALUE, NO_CHECK_VALUE, null);
    }

    private static long countBytes(InputStream in) throws IOException {
        long count = 0;
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            count += read;
        }
        return count;
    }

    /**
     * @return The size of the file contents in bytes.
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * @return The CRC16 line of the CISDF header.
     */
    public String getCrc16() {
        return crc16;
    }

    /**
     * @return The checksum line of the CISDF header.
     */
    public String getCheckSum() {
        return checkSum;
    }

    /**
     * @return The file name, or null if not known.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @return The file type, or null if not set.
     */
    public PrinterFileType getPrinterFileType() {
        return printerFileType;
    }

    /**
     * @param printerFileType The file type.
     */
    public void setPrinterFileType(PrinterFileType printerFileType) {
        this.printerFileType = printerFileType;
    }

    /**
     * @return The wrapping type, or null if the file is not wrapped.
     */
    public PrinterWrappingType getPrinterWrappingType() {
        return printerWrappingType;
    }

    /**
     * @param printerWrappingType The wrapping type.
     */
    public void setPrinterWrappingType(PrinterWrappingType printerWrappingType) {
        this.printerWrappingType = printerWrappingType;
    }
}
