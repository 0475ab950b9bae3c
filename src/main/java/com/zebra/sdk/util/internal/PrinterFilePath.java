package com.zebra.sdk.util.internal;

/**
 * A file name on a printer split into drive, name and extension, e.g. "E", "LOGO", "PNG".
 */
public class PrinterFilePath {

    private final String drive;
    private final String fileName;
    private final String extension;

    /**
     * Creates the path.
     *
     * @param drive The drive letter without its colon, or null if none was given.
     * @param fileName The name without drive and extension.
     * @param extension The extension without its period.
     */
    public PrinterFilePath(String drive, String fileName, String extension) {
        this.drive = drive;
        this.fileName = fileName;
        this.extension = extension;
    }

    /**
     * @return The drive letter without its colon, or null.
     */
    public String getDrive() {
        return drive;
    }

    /**
     * @return The name without drive and extension.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @return The extension without its period.
     */
    public String getExtension() {
        return extension;
    }

    /**
     * Returns the path as the printer writes it, e.g. "E:LOGO.PNG" (no drive part if the drive is null).
     */
    @Override
    public String toString() {
        return (drive == null ? "" : drive + ":") + fileName + "." + extension;
    }
}
