package com.zebra.sdk.printer;

/**
 * Properties of one object (file) stored on the printer.
 */
public class PrinterObjectProperties {

    private String drivePrefix;
    private String fileName;
    private String extension;
    private long fileSize;
    private long crc32;

    /**
     * Creates the properties of a stored object.
     *
     * @param drivePrefix the drive, e.g. "E:"
     * @param fileName the file name without extension
     * @param extension the extension without the dot, e.g. "ZPL"
     * @param fileSize the size in bytes
     * @param crc32 the CRC-32 of the object
     */
    public PrinterObjectProperties(String drivePrefix, String fileName, String extension, long fileSize, long crc32) {
        this.drivePrefix = drivePrefix;
        this.fileName = fileName;
        this.extension = extension;
        this.fileSize = fileSize;
        this.crc32 = crc32;
    }

    /**
     * @return the drive, e.g. "E:"
     */
    public String getDrivePrefix() {
        return drivePrefix;
    }

    /**
     * @return the file name without extension
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @return the extension without the dot
     */
    public String getExtension() {
        return extension;
    }

    /**
     * @return the size in bytes
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * @return the CRC-32 of the object
     */
    public long getCrc32() {
        return crc32;
    }
}
