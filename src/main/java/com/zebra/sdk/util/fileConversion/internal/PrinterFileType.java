package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;

/**
 * The type of an unwrapped printer file.
 */
public enum PrinterFileType {
    /** A file type the SDK does not handle specially. */
    UNSUPPORTED;

    /**
     * Returns the type matching a file extension (case ignored).
     *
     * @param extension The extension without its period.
     * @return The matching type.
     * @throws ZebraIllegalArgumentException No type matches the extension.
     */
    public static PrinterFileType getUnwrappedType(String extension) throws ZebraIllegalArgumentException {
        for (PrinterFileType type : values()) {
            if (type.name().equalsIgnoreCase(extension)) {
                return type;
            }
        }
        throw new ZebraIllegalArgumentException("Unknown file type: " + extension);
    }
}
