package com.zebra.sdk.util.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Base64 encoding and decoding of printer file data.
 */
public class Base64 {

    /**
     * Option for {@link #encodeBytes(byte[], int)}: no line breaks in the output.
     */
    public static final int DONT_BREAK_LINES = 8;

    private Base64() {
    }

    /**
     * Decodes Base64 text. Compressed (":Z64:") data, as a Link-OS printer sends it, is
     * also inflated after decoding.
     *
     * @param data The Base64 text.
     * @param isCompressed true if the decoded data is compressed.
     * @return The decoded data, or null if the text or the compressed data is not valid.
     */
    public static byte[] decode(String data, boolean isCompressed) {
        byte[] decoded;
        try {
            decoded = java.util.Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!isCompressed) {
            return decoded;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(decoded);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                out.write(buffer, 0, count);
            }
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    /**
     * Encodes data as Base64 text without line breaks.
     *
     * @param data The data to encode.
     * @param options {@link #DONT_BREAK_LINES}; the output never has line breaks.
     * @return The Base64 text.
     * @throws ZebraIllegalArgumentException The data is null.
     */
    public static String encodeBytes(byte[] data, int options) throws ZebraIllegalArgumentException {
        if (data == null) {
            throw new ZebraIllegalArgumentException("No data to encode");
        }
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
