package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A printer reached over a connection: commands, files, images and stored formats.
 * Get one from {@link ZebraPrinterFactory#getInstance(Connection)}.
 */
public interface ZebraPrinter {

    /**
     * @return the printer's control language
     */
    PrinterLanguage getPrinterControlLanguage();

    /**
     * @return the connection to the printer
     */
    Connection getConnection();

    /**
     * Replaces the connection to the printer.
     *
     * @param newConnection the new connection
     */
    void setConnection(Connection newConnection);

    /**
     * Sends the contents of a file to the printer as is.
     *
     * @param filePath path of the file
     * @throws ConnectionException if the file cannot be read or the printer cannot be reached
     */
    void sendFileContents(String filePath) throws ConnectionException;

    /**
     * Sends the contents of a file to the printer, reporting progress.
     *
     * @param filePath path of the file
     * @param progressMonitor told how many bytes are written
     * @throws ConnectionException if the file cannot be read or the printer cannot be reached
     */
    void sendFileContents(String filePath, ProgressMonitor progressMonitor) throws ConnectionException;

    /**
     * @return the names of the files stored on the printer
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraIllegalArgumentException if the printer's reply cannot be read
     */
    String[] retrieveFileNames() throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * @param fileTypes the extensions to keep, e.g. {"ZPL", "GRF"}
     * @return the names of the stored files with one of the given extensions
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraIllegalArgumentException if the printer's reply cannot be read
     */
    String[] retrieveFileNames(String[] fileTypes) throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * Prints an image file at the given position in its own size.
     *
     * @throws ConnectionException if the printer cannot be reached
     * @throws IOException if the image cannot be read
     */
    void printImage(String imagePath, int startX, int startY) throws ConnectionException, IOException;

    /**
     * Prints an image file at the given position scaled to width x height (0 keeps the image size).
     *
     * @throws ConnectionException if the printer cannot be reached
     * @throws IOException if the image cannot be read
     */
    void printImage(String imagePath, int startX, int startY, int width, int height, boolean insideFormat)
            throws ConnectionException, IOException;

    /**
     * Prints an image at the given position scaled to width x height (0 keeps the image size).
     *
     * @throws ConnectionException if the printer cannot be reached
     */
    void printImage(ZebraImageI image, int startX, int startY, int width, int height, boolean insideFormat)
            throws ConnectionException;

    /**
     * Prints a stored format, filling its variable fields in order.
     *
     * @throws ConnectionException if the printer cannot be reached
     */
    void printStoredFormat(String formatPathOnPrinter, String[] vars) throws ConnectionException;

    /**
     * Prints a stored format, filling its variable fields in order, in the given encoding.
     *
     * @throws ConnectionException if the printer cannot be reached
     * @throws UnsupportedEncodingException if the encoding is not supported
     */
    void printStoredFormat(String formatPathOnPrinter, String[] vars, String encoding)
            throws ConnectionException, UnsupportedEncodingException;

    /**
     * Prints a stored format, filling its variable fields by field number.
     *
     * @throws ConnectionException if the printer cannot be reached
     */
    void printStoredFormat(String formatPathOnPrinter, Map<Integer, String> vars) throws ConnectionException;

    /**
     * Prints a stored format, filling its variable fields by field number, in the given encoding.
     *
     * @throws ConnectionException if the printer cannot be reached
     * @throws UnsupportedEncodingException if the encoding is not supported
     */
    void printStoredFormat(String formatPathOnPrinter, Map<Integer, String> vars, String encoding)
            throws ConnectionException, UnsupportedEncodingException;

    /**
     * @param filePathOnPrinter path of a stored format
     * @return the variable fields of the format
     */
    FieldDescriptionData[] getVariableFields(String filePathOnPrinter);

    /**
     * Sends a command to the printer.
     *
     * @throws ConnectionException if the printer cannot be reached
     */
    void sendCommand(String command) throws ConnectionException;

    /**
     * Sends a command to the printer in the given encoding.
     *
     * @throws ConnectionException if the printer cannot be reached
     * @throws UnsupportedEncodingException if the encoding is not supported
     */
    void sendCommand(String command, String encoding) throws ConnectionException, UnsupportedEncodingException;
}
