package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.ZebraImageI;

import java.util.Map;

/**
 * Prints stored formats whose fields take text and images.
 */
public interface FormatUtilLinkOs {

    /**
     * Prints a stored format with the given field data.
     *
     * @param storedFormatName path of the format on the printer
     * @param variableFields text by field number
     * @throws ConnectionException if the printer cannot be reached
     */
    void printStoredFormatWithVarGraphics(String storedFormatName, Map<Integer, String> variableFields)
            throws ConnectionException;

    /**
     * As {@link #printStoredFormatWithVarGraphics(String, Map)}, with the text in the given encoding.
     */
    void printStoredFormatWithVarGraphics(String storedFormatName, Map<Integer, String> variableFields,
            String charsetName) throws ConnectionException;

    /**
     * Prints a stored format with images and text by field number.
     */
    void printStoredFormatWithVarGraphics(String storedFormatName, Map<Integer, ZebraImageI> graphics,
            Map<Integer, String> variableFields) throws ConnectionException;

    /**
     * As {@link #printStoredFormatWithVarGraphics(String, Map, Map)}, with the text in the given encoding.
     */
    void printStoredFormatWithVarGraphics(String storedFormatName, Map<Integer, ZebraImageI> graphics,
            Map<Integer, String> variableFields, String charsetName) throws ConnectionException;
}
