package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.util.internal.FileWrapper;
import com.zebra.sdk.util.internal.PrinterFileDescriptor;

import java.io.IOException;
import java.util.List;

/**
 * Stores files on the printer.
 */
public class FileStorer {

    private List<PrinterFileDescriptor> files;
    private Connection connection;
    private PrinterLanguage language;
    private LinkOsInformation linkOsInformation;

    /**
     * @param files the files to store
     * @param connection an open connection to the printer
     * @param language the printer's language
     * @param linkOsInformation the printer's Link-OS version
     */
    public FileStorer(List<PrinterFileDescriptor> files, Connection connection, PrinterLanguage language, LinkOsInformation linkOsInformation) {
        this.files = files;
        this.connection = connection;
        this.language = language;
        this.linkOsInformation = linkOsInformation;
    }

    /**
     * Runs the operation: each file goes out as its CISDF header, then its bytes.
     *
     * @throws ConnectionException if the printer cannot be reached
     * @throws IOException if a stream cannot be read
     */
    public void execute() throws ConnectionException, IOException {
        byte[] chunk = new byte[4096];
        for (PrinterFileDescriptor file : files) {
            connection.write(FileWrapper.createCisdfHeader(file).getBytes());
            int count;
            while ((count = file.getInputStream().read(chunk)) != -1) {
                connection.write(chunk, 0, count);
            }
        }
    }
}
