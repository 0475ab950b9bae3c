package com.zebra.sdk.util.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;

/**
 * Helpers for file names on a printer.
 */
public class FileUtilities {

    private FileUtilities() {
    }

    /**
     * Splits a printer file name such as "E:LOGO.PNG" into drive, name and extension. The drive
     * is optional; the extension is required.
     *
     * @param filePath The file name.
     * @return The parts of the name.
     * @throws ZebraIllegalArgumentException The drive is not one letter, or the name or extension is missing.
     */
    public static PrinterFilePath parseDriveAndExtension(String filePath) throws ZebraIllegalArgumentException {
        if (filePath == null) {
            throw new ZebraIllegalArgumentException("No file name given");
        }
        String name = filePath.trim();
        String drive = null;
        int colon = name.indexOf(':');
        if (colon >= 0) {
            drive = name.substring(0, colon);
            name = name.substring(colon + 1);
            if (drive.length() != 1 || !Character.isLetter(drive.charAt(0))) {
                throw new ZebraIllegalArgumentException("Invalid drive in " + filePath);
            }
        }
        int dot = name.lastIndexOf('.');
        if (dot <= 0 || dot == name.length() - 1) {
            throw new ZebraIllegalArgumentException("Invalid file name " + filePath + ": name and extension are required");
        }
        return new PrinterFilePath(drive, name.substring(0, dot), name.substring(dot + 1));
    }

    /**
     * Replaces the extension of a file name, or appends one if the name has none.
     *
     * @param name The file name, e.g. "E:FONT.TTF".
     * @param newExtension The new extension with its period, e.g. ".TTE".
     * @return The file name with the new extension.
     */
    public static String changeExtension(String name, String newExtension) {
        int dot = name.lastIndexOf('.');
        int colon = name.lastIndexOf(':');
        String base = (dot > colon) ? name.substring(0, dot) : name;
        return base + newExtension;
    }
}
