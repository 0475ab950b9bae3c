package com.zebra.sdk.util.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;

/**
 * Check values of the data sent to a printer in file download commands and CISDF headers: the
 * CRC-16/CCITT (polynomial 0x1021, start value 0, no reflection; "123456789" gives 31C3) and a
 * 16-bit sum of the bytes, each as 4 hexadecimal digits.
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
        if (base64Text == null) {
            throw new ZebraIllegalArgumentException("No data for the CRC");
        }
        return getCRC16ForCisdfHeader(base64Text.getBytes());
    }

    /**
     * Returns the CRC16 line of a CISDF header.
     *
     * @param data The file contents.
     * @return The CRC as hexadecimal text.
     */
    public static String getCRC16ForCisdfHeader(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return String.format("%04X", crc & 0xFFFF);
    }

    /**
     * Returns the checksum line of a CISDF header.
     *
     * @param data The file contents.
     * @return The checksum as hexadecimal text.
     */
    public static String getWChecksum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        return String.format("%04X", sum & 0xFFFF);
    }
}
