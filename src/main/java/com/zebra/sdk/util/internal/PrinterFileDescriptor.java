package com.zebra.sdk.util.internal;

import java.io.InputStream;

/**
 * A file to be stored on a printer: its contents, its name on the printer and its metadata.
 */
public class PrinterFileDescriptor {

    private final InputStream inputStream;
    private final String name;
    private final PrinterFileMetadata metadata;

    /**
     * Creates the descriptor.
     *
     * @param inputStream The file contents.
     * @param name The name on the printer, e.g. "E:FONT.TTF".
     * @param metadata The file's metadata.
     */
    public PrinterFileDescriptor(InputStream inputStream, String name, PrinterFileMetadata metadata) {
        this.inputStream = inputStream;
        this.name = name;
        this.metadata = metadata;
    }

    /**
     * @return The file contents.
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * @return The name on the printer.
     */
    public String getName() {
        return name;
    }

    /**
     * @return The size of the file contents in bytes.
     */
    public long getFileSize() {
        return metadata.getFileSize();
    }

    /**
     * @return The CRC16 line of the CISDF header.
     */
    public String getCrc16() {
        return metadata.getCrc16();
    }

    /**
     * @return The checksum line of the CISDF header.
     */
    public String getCheckSum() {
        return metadata.getCheckSum();
    }
}
