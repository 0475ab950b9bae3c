package com.zebra.sdk.util.internal;

import com.fasterxml.jackson.databind.JsonNode;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.DriveType;
import com.zebra.sdk.printer.StorageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ZPL helpers: the characters the SDK uses inside the ZPL it builds, and parsers for printer
 * replies about storage.
 * <p>
 * The SDK's internal command prefix, format prefix and delimiter are the readable ZPL ones
 * ("~", "^" and ","), so converting between the internal and the readable form changes nothing
 * as long as these constants keep those values.
 */
public class ZPLUtilities {

    /** The prefix of the ZPL control commands the SDK builds; stands for "~". */
    public static final String ZPL_INTERNAL_COMMAND_PREFIX = "~";

    /** The prefix of the ZPL format commands the SDK builds; stands for "^". */
    private static final String ZPL_INTERNAL_FORMAT_PREFIX = "^";

    /** The field delimiter of the ZPL commands the SDK builds; stands for ",". */
    public static final String ZPL_INTERNAL_DELIMITER = ",";

    /**
     * Asks a ZPL printer for its directory listing of every drive (^HW); the reply ends with one
     * {@code -<n> bytes free <drive>:<type>} line per drive.
     */
    public static final String PRINTER_GET_STORAGE_INFO_COMMAND = ZPL_INTERNAL_FORMAT_PREFIX + "XA" + ZPL_INTERNAL_FORMAT_PREFIX + "HW*:*.*" + ZPL_INTERNAL_FORMAT_PREFIX + "XZ";

    private static final String INTERNAL_CHARACTERS = ZPL_INTERNAL_COMMAND_PREFIX + ZPL_INTERNAL_FORMAT_PREFIX;

    private static final String READABLE_CHARACTERS = "~^";

    private static final Pattern BYTES_FREE_LINE = Pattern.compile("^\\s*-\\s*(\\d+)\\s+bytes free\\s+([A-Za-z]):\\s*(.*?)\\s*$");

    private ZPLUtilities() {
    }

    /**
     * Replaces the SDK's internal prefix characters with the readable "~" and "^".
     *
     * @param data ZPL data.
     * @return The readable data.
     */
    public static byte[] replaceInternalCharactersWithReadableCharacters(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) translate(data[i] & 0xFF, INTERNAL_CHARACTERS, READABLE_CHARACTERS);
        }
        return result;
    }

    /**
     * Copies ZPL data from a stream to another, replacing the SDK's internal prefix characters
     * with the readable "~" and "^".
     *
     * @param destination Receives the readable data.
     * @param source The ZPL data.
     * @throws ZebraIllegalArgumentException The data could not be read or written.
     */
    public static void replaceInternalCharactersWithReadableCharacters(OutputStream destination, InputStream source) throws ZebraIllegalArgumentException {
        try {
            int b;
            while ((b = source.read()) != -1) {
                destination.write(translate(b, INTERNAL_CHARACTERS, READABLE_CHARACTERS));
            }
        } catch (IOException e) {
            throw new ZebraIllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Replaces the SDK's internal prefix characters with the readable "~" and "^".
     *
     * @param data ZPL text.
     * @return The readable text.
     */
    public static String replaceInternalCharactersWithReadableCharacters(String data) {
        return translate(data, INTERNAL_CHARACTERS, READABLE_CHARACTERS);
    }

    /**
     * Replaces the readable "~" and "^" with the SDK's internal prefix characters.
     *
     * @param data ZPL text.
     * @return The text in internal form.
     */
    public static String replaceAllWithInternalCharacters(String data) {
        return translate(data, READABLE_CHARACTERS, INTERNAL_CHARACTERS);
    }

    private static String translate(String data, String from, String to) {
        StringBuilder sb = new StringBuilder(data.length());
        for (int i = 0; i < data.length(); i++) {
            sb.append((char) translate(data.charAt(i), from, to));
        }
        return sb.toString();
    }

    private static int translate(int c, String from, String to) {
        int index = from.indexOf(c);
        return index < 0 ? c : to.charAt(index);
    }

    /**
     * Reads the drives from the reply to {@link #PRINTER_GET_STORAGE_INFO_COMMAND}: each line
     * {@code -<n> bytes free <drive>:<type>} gives one drive, its free bytes and its type ("RAM",
     * "ONBOARD FLASH", "READ ONLY", "REMOVABLE"; anything else is UNKNOWN). Every drive but RAM
     * is persistent. Other lines are ignored.
     *
     * @param reply The printer's reply.
     * @return One entry per drive, in reply order.
     */
    public static List<StorageInfo> parseHWCommand(String reply) {
        List<StorageInfo> drives = new ArrayList<StorageInfo>();
        for (String line : reply.split("[\\r\\n\\x02\\x03]+")) {
            Matcher matcher = BYTES_FREE_LINE.matcher(line);
            if (matcher.matches()) {
                drives.add(storageInfo(matcher.group(2), Long.parseLong(matcher.group(1)), matcher.group(3)));
            }
        }
        return drives;
    }

    private static StorageInfo storageInfo(String drive, long bytesFree, String typeName) {
        StorageInfo info = new StorageInfo();
        info.bytesFree = bytesFree;
        info.driveLetter = drive.toUpperCase().charAt(0);
        info.driveType = DriveType.UNKNOWN;
        String type = typeName.toUpperCase().replace(' ', '_');
        for (DriveType driveType : DriveType.values()) {
            if (driveType.name().equals(type)) {
                info.driveType = driveType;
            }
        }
        info.isPersistent = info.driveType != DriveType.RAM;
        return info;
    }

    /**
     * Reads the drives from a JSON reply holding the "file.drive_info" setting, e.g.
     * {@code {"file.drive_info":{"E":{"type":"onboard flash","free":65536}}}}: one member per
     * drive letter, with the drive's type (named as in {@link #parseHWCommand(String)}) and its
     * free bytes.
     *
     * @param reply The JSON reply.
     * @return One entry per drive.
     * @throws IOException The reply is not valid JSON.
     */
    public static List<StorageInfo> parseFileDriveInfoJson(String reply) throws IOException {
        List<StorageInfo> drives = new ArrayList<StorageInfo>();
        JsonNode driveInfo = JacksonObjectMapperFactory.getInstance().readTree(reply).path("file.drive_info");
        Iterator<Map.Entry<String, JsonNode>> entries = driveInfo.fields();
        while (entries.hasNext()) {
            Map.Entry<String, JsonNode> entry = entries.next();
            drives.add(storageInfo(entry.getKey(), entry.getValue().path("free").asLong(), entry.getValue().path("type").asText()));
        }
        return drives;
    }
}
