package com.zebra.sdk.util.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;

/**
 * Check values of the data sent to a printer in file download commands and CISDF headers.
 */
public class ZCRC16 {

    private ZCRC16() {
    }

    /**
     * Returns the CRC that ends a ~DZ / ~DY download command.
     *
     * @param base64Text The Base64 text of the command's data.
     * @return The CRC as hexadecimal text.
     * @throws ZebraIllegalArgumentException The text could not be processed.
     */
    public static String getCRC16ForZpl(String base64Text) throws ZebraIllegalArgumentException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the CRC16 line of a CISDF header.
     *
     * @param data The file contents.
     * @return The CRC as hexadecimal text.
     */
    public static String getCRC16ForCisdfHeader(byte[] data) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the checksum line of a CISDF header.
     *
     * @param data The file contents.
     * @return The checksum as hexadecimal text.
     */
    public static String getWChecksum(byte[] data) {
        throw new UnsupportedOperationException();
    }
}
