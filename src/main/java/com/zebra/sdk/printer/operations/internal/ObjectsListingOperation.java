package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.PrinterObjectProperties;
import com.zebra.sdk.printer.internal.FileUtilZpl;

import java.util.List;

/**
 * Lists the objects stored on the printer.
 */
public class ObjectsListingOperation {

    private Connection connection;
    private PrinterLanguage language;
    private LinkOsInformation linkOsInformation;

    /**
     * @param connection an open connection to the printer
     * @param language the printer's language
     * @param linkOsInformation the printer's Link-OS version
     */
    public ObjectsListingOperation(Connection connection, PrinterLanguage language, LinkOsInformation linkOsInformation) {
        this.connection = connection;
        this.language = language;
        this.linkOsInformation = linkOsInformation;
    }

    /**
     * Runs the operation: reads the "file.drive_listing" of every drive, with the size and CRC-32
     * of each object.
     *
     * @return the properties of the objects on the printer
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraIllegalArgumentException if an argument or the printer's reply cannot be handled
     */
    public List<PrinterObjectProperties> execute() throws ConnectionException, ZebraIllegalArgumentException {
        return new FileUtilZpl(connection).retrieveObjectsPropertiesWithCrc32(null, null, language);
    }
}
