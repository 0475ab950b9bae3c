package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterLanguage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stored object from the printer.
 */
public class ObjectGrabberOperation {

    private String filePathName;
    private Connection connection;
    private PrinterLanguage language;
    private LinkOsInformation linkOsInformation;

    /**
     * @param filePathName path of the object on the printer, e.g. "E:LABEL.ZPL"
     * @param connection an open connection to the printer
     * @param language the printer's language
     * @param linkOsInformation the printer's Link-OS version
     */
    public ObjectGrabberOperation(String filePathName, Connection connection, PrinterLanguage language, LinkOsInformation linkOsInformation) {
        this.filePathName = filePathName;
        this.connection = connection;
        this.language = language;
        this.linkOsInformation = linkOsInformation;
    }

    /**
     * Runs the operation: sends {@code ^XA^HZO,<path>^XZ} and hands back the printer's reply, the
     * object as Base64 data in an XML envelope.
     *
     * @return the reply
     * @throws ConnectionException if the printer cannot be reached
     * @throws IOException if a stream cannot be read
     * @throws ZebraIllegalArgumentException if an argument or the printer's reply cannot be handled
     */
    public InputStream execute() throws ConnectionException, IOException, ZebraIllegalArgumentException {
        byte[] reply = connection.sendAndWaitForResponse(("^XA^HZO," + filePathName + "^XZ").getBytes(), connection.getMaxTimeoutForRead(),
                connection.getTimeToWaitForMoreData());
        return new ByteArrayInputStream(reply);
    }
}
