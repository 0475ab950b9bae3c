package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.internal.GraphicsUtilZpl;

/**
 * Converts an image and stores it on the printer.
 */
public class ImageStorer {

    private Connection connection;
    private PrinterLanguage language;
    private LinkOsInformation linkOsInformation;

    /**
     * @param connection an open connection to the printer
     * @param language the printer's language
     * @param linkOsInformation the printer's Link-OS version
     */
    public ImageStorer(Connection connection, PrinterLanguage language, LinkOsInformation linkOsInformation) {
        this.connection = connection;
        this.language = language;
        this.linkOsInformation = linkOsInformation;
    }

    /**
     * Runs the operation: the image, made smaller if needed to fit within the maximum size
     * (keeping its aspect), is stored as a .GRF at the path.
     *
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraIllegalArgumentException if an argument or the printer's reply cannot be handled
     */
    public void execute(String pathOnPrinter, ZebraImageI image, int maxWidth, int maxHeight) throws ConnectionException, ZebraIllegalArgumentException {
        double scale = 1;
        if (maxWidth > 0 && image.getWidth() > maxWidth) {
            scale = (double) maxWidth / image.getWidth();
        }
        if (maxHeight > 0 && image.getHeight() * scale > maxHeight) {
            scale = (double) maxHeight / image.getHeight();
        }
        int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
        new GraphicsUtilZpl(connection).storeImage(pathOnPrinter, image, width, height);
    }
}
