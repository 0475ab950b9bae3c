package com.zebra.sdk.util.fileConversion.internal;

/**
 * The encoding of the data of a file download command.
 */
public enum DataFormatSpecifier {
    /** Not determined. */
    OTHER,
    /** Base64 of compressed data (":Z64:"). */
    MIME_COMPRESSED,
    /** Base64 of uncompressed data (":B64:"). */
    MIME_UNCOMPRESSED,
    /** Raw binary data. */
    RAW_BINARY,
    /** ASCII hexadecimal data. */
    ASCII_HEX
}
