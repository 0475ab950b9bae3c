/*
 * Part of a STAND-IN for the printer device, not the device itself: its drives E: (onboard flash)
 * and R: (RAM) over the stand-in's file table, and the commands that store (CISDF, ~DZ), list
 * (^HZL, ^HW, file.drive_listing, file.drive_info), fetch (^HZO) and delete (^ID) files there.
 * Formats holding a storage command print no label.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The storage commands of the stand-in. Names are upper-cased; a name without a drive is on R:.
 * Objects travel (~DZ, ^HZO) as a 24-byte header (size, CRC-32, form, drive, type, name) and the
 * file's bytes; CRCs are CRC-16/CCITT in 4 hex digits.
 */
final class PrinterDrives {

    private static final String[] DRIVES = { "E", "R" };
    private static final String[] TYPES = { "ONBOARD FLASH", "RAM" };
    private static final long[] CAPACITY = { 64L << 20, 16L << 20 };
    private static final String XML_START = "<?xml version='1.0'?>\r\n<ZEBRA-ELTRON-PERSONALITY>\r\n";
    private static final String XML_END = "</ZEBRA-ELTRON-PERSONALITY>\r\n";
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private PrinterDrives() {
    }

    /**
     * Runs the storage commands of a format (^HZL, ^HW, ^ID, ^HZO).
     *
     * @return their replies, or null if the format holds none (it is a label)
     */
    static String runFormat(PrinterStandIn printer, String format) {
        StringBuilder reply = null;
        for (String command : format.split("\\^")) {
            String upper = command.trim().toUpperCase(Locale.ROOT);
            String text;
            if (upper.startsWith("HZL")) {
                text = objectList(printer);
            } else if (upper.startsWith("HZO")) {
                text = objectData(printer, upper.substring(3).replaceFirst("^,", "").split(",")[0]);
            } else if (upper.startsWith("HW")) {
                text = directory(printer, upper.substring(2));
            } else if (upper.startsWith("ID")) {
                for (String name : matching(printer, upper.substring(2))) {
                    printer.deleteFile(name);
                }
                text = "";
            } else {
                continue;
            }
            reply = (reply == null ? new StringBuilder() : reply).append(text);
        }
        return reply == null ? null : reply.toString();
    }

    /** @return the JSON value of file.drive_info, or of file.drive_listing for the drives named (all if none); null for other names */
    static String setting(PrinterStandIn printer, String name, String drives) {
        ObjectNode value = MAPPER.createObjectNode();
        for (int i = 0; i < DRIVES.length; i++) {
            if ("file.drive_info".equals(name)) {
                value.putObject(DRIVES[i]).put("type", TYPES[i].toLowerCase(Locale.ROOT)).put("free", bytesFree(printer, i));
            } else if ("file.drive_listing".equals(name)) {
                if (drives == null || drives.isEmpty() || drives.toUpperCase(Locale.ROOT).contains(DRIVES[i])) {
                    ObjectNode drive = value.putObject(DRIVES[i]);
                    for (String file : matching(printer, DRIVES[i] + ":*")) {
                        byte[] data = printer.getFile(file);
                        CRC32 crc = new CRC32();
                        crc.update(data);
                        drive.putObject(file.substring(2)).put("size", data.length).put("crc32", crc.getValue());
                    }
                }
            } else {
                return null;
            }
        }
        return value.toString();
    }

    /** @return whether the setting's value is a JSON object */
    static boolean isJsonSetting(String name) {
        return "file.drive_info".equalsIgnoreCase(name) || "file.drive_listing".equalsIgnoreCase(name);
    }

    /**
     * Stores the CISDF file at start ({@code ! CISDFCRC16} for E:, {@code ! CISDFRCRC16} for R:,
     * then the CRC, name, size in 8 hex digits, checksum and the bytes) unless its CRC is wrong
     * (0000 is not checked).
     *
     * @return the bytes taken, or 0 if the file has not all arrived
     */
    static int storeCisdf(PrinterStandIn printer, byte[] buffer, int start, int length) {
        String[] lines = new String[5];
        int at = start;
        for (int i = 0; i < lines.length; i++) {
            int end = indexOf(buffer, '\n', at, length);
            if (end < 0) {
                return 0;
            }
            lines[i] = new String(buffer, at, end - at, LATIN1).trim();
            at = end + 1;
        }
        int size;
        try {
            size = Integer.parseInt(lines[3], 16);
        } catch (NumberFormatException e) {
            return at - start;
        }
        if (length - at < size) {
            return 0;
        }
        byte[] data = Arrays.copyOfRange(buffer, at, at + size);
        String drive = lines[0].toUpperCase(Locale.ROOT).startsWith("! CISDFR") ? "R:" : "E:";
        if ("0000".equals(lines[1]) || lines[1].equalsIgnoreCase(crc16(data))) {
            printer.storeFile(lines[2].indexOf(':') < 0 ? drive + lines[2] : lines[2], data);
        }
        return at + size - start;
    }

    /**
     * Stores the object of the ~DZ command at start: {@code ~DZ<name>,<size>,} then
     * {@code :B64:<data>:<crc>}, {@code :Z64:<data>:<crc>} (zlib) or size raw bytes; the header is
     * dropped.
     *
     * @return the bytes taken, or 0 if the command has not all arrived
     */
    static int download(PrinterStandIn printer, byte[] buffer, int start, int length) {
        int nameEnd = indexOf(buffer, ',', start, length);
        int sizeEnd = nameEnd < 0 ? -1 : indexOf(buffer, ',', nameEnd + 1, length);
        if (sizeEnd < 0 || length - sizeEnd < 6) {
            return 0;
        }
        String mark = new String(buffer, sizeEnd + 1, 5, LATIN1).toUpperCase(Locale.ROOT);
        int end;
        byte[] object;
        try {
            if (":B64:".equals(mark) || ":Z64:".equals(mark)) {
                int dataEnd = indexOf(buffer, ':', sizeEnd + 6, length);
                end = dataEnd + 5;
                if (dataEnd < 0 || length < end) {
                    return 0;
                }
                String crc = new String(buffer, dataEnd + 1, 4, LATIN1);
                byte[] text = Arrays.copyOfRange(buffer, sizeEnd + 6, dataEnd);
                if (!"0000".equals(crc) && !crc.equalsIgnoreCase(crc16(text))) {
                    return end - start;
                }
                object = Base64.getMimeDecoder().decode(text);
                object = ":Z64:".equals(mark) ? inflate(object) : object;
            } else {
                end = sizeEnd + 1 + Integer.parseInt(new String(buffer, nameEnd + 1, sizeEnd - nameEnd - 1, LATIN1).trim());
                if (length < end) {
                    return 0;
                }
                object = Arrays.copyOfRange(buffer, sizeEnd + 1, end);
            }
        } catch (IllegalArgumentException e) {
            return sizeEnd + 1 - start;
        }
        int headerSize = object.length > 8 && object[8] != 0 ? 24 : 16;
        if (object.length >= headerSize) {
            printer.storeFile(fullName(new String(buffer, start + 3, nameEnd - start - 3, LATIN1).trim()),
                    Arrays.copyOfRange(object, headerSize, object.length));
        }
        return end - start;
    }

    /** The ^HZL reply: one OBJECT element per file. */
    private static String objectList(PrinterStandIn printer) {
        StringBuilder xml = new StringBuilder(XML_START);
        for (String name : printer.getFileNames()) {
            String[] parts = parts(name);
            xml.append("<OBJECT MEMORY-LOCATION=\"").append(parts[0]).append("\" TYPE=\"").append(parts[2]).append("\" SIZE=\"")
                    .append(printer.getFile(name).length).append("\">").append(parts[1]).append("</OBJECT>\r\n");
        }
        return xml.append(XML_END).toString();
    }

    /** The ^HZO reply: the object as :Z64: data of zlib(header + bytes) and its CRC; no OBJECT-DATA if there is no such file. */
    private static String objectData(PrinterStandIn printer, String path) {
        String name = fullName(path);
        byte[] data = printer.getFile(name);
        if (data == null) {
            return XML_START + XML_END;
        }
        String[] parts = parts(name);
        CRC32 crc = new CRC32();
        crc.update(data);
        ByteBuffer object = ByteBuffer.allocate(24 + data.length);
        object.putInt(data.length).putInt((int) crc.getValue()).put((byte) 1).put((byte) 1).put((byte) parts[0].charAt(0));
        object.put(Arrays.copyOf(parts[2].getBytes(LATIN1), 3)).putShort((short) 0);
        object.put(Arrays.copyOf(parts[1].getBytes(LATIN1), 8)).put(data);
        Deflater deflater = new Deflater();
        deflater.setInput(object.array());
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        while (!deflater.finished()) {
            zipped.write(chunk, 0, deflater.deflate(chunk));
        }
        String text = Base64.getEncoder().encodeToString(zipped.toByteArray());
        return XML_START + "<OBJECT-DATA MEMORY-LOCATION=\"" + parts[0] + "\" NAME=\"" + parts[1] + "\" TYPE=\"" + parts[2] + "\" SIZE=\""
                + data.length + "\">:Z64:" + text + ":" + crc16(text.getBytes(LATIN1)) + "</OBJECT-DATA>\r\n" + XML_END;
    }

    /** The ^HW reply: per drive the matching files and the free bytes. */
    private static String directory(PrinterStandIn printer, String pattern) {
        String full = fullName(pattern.trim().isEmpty() ? "*.*" : pattern.trim());
        Pattern drivePattern = wildcard(full.substring(0, full.indexOf(':')));
        StringBuilder text = new StringBuilder("\u0002");
        List<String> names = matching(printer, full);
        for (int i = 0; i < DRIVES.length; i++) {
            if (drivePattern.matcher(DRIVES[i]).matches()) {
                text.append("- DIR ").append(DRIVES[i]).append(full.substring(full.indexOf(':'))).append("\r\n");
                for (String name : names) {
                    if (name.startsWith(DRIVES[i] + ":")) {
                        text.append("*").append(name).append("  ").append(printer.getFile(name).length).append("\r\n");
                    }
                }
                text.append("-").append(bytesFree(printer, i)).append(" bytes free ").append(DRIVES[i]).append(":").append(TYPES[i]).append("\r\n");
            }
        }
        return text.append("\u0003\r\n").toString();
    }

    private static long bytesFree(PrinterStandIn printer, int drive) {
        long free = CAPACITY[drive];
        for (String name : matching(printer, DRIVES[drive] + ":*")) {
            free -= printer.getFile(name).length;
        }
        return free;
    }

    /** @return the names of the files matching the pattern ('*' and '?' wildcards; no drive means R:) */
    private static List<String> matching(PrinterStandIn printer, String pattern) {
        Pattern regex = wildcard(fullName(pattern.trim()));
        List<String> names = new ArrayList<String>();
        for (String name : printer.getFileNames()) {
            if (regex.matcher(name).matches()) {
                names.add(name);
            }
        }
        return names;
    }

    private static Pattern wildcard(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
    }

    private static String fullName(String name) {
        return (name.indexOf(':') < 0 ? "R:" + name : name).toUpperCase(Locale.ROOT);
    }

    /** @return drive, name and extension of "E:NAME.EXT" */
    private static String[] parts(String name) {
        int dot = name.lastIndexOf('.');
        dot = dot < 0 ? name.length() : dot;
        return new String[] { name.substring(0, 1), name.substring(2, dot), dot < name.length() ? name.substring(dot + 1) : "" };
    }

    private static byte[] inflate(byte[] zipped) {
        Inflater inflater = new Inflater();
        inflater.setInput(zipped);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        try {
            while (!inflater.finished() && !inflater.needsInput()) {
                out.write(chunk, 0, inflater.inflate(chunk));
            }
        } catch (DataFormatException e) {
            throw new IllegalArgumentException(e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    /** CRC-16/CCITT (polynomial 0x1021, start 0) in 4 hex digits. */
    static String crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return String.format("%04X", crc & 0xFFFF);
    }

    private static int indexOf(byte[] buffer, char c, int from, int length) {
        for (int i = from; i < length; i++) {
            if (buffer[i] == c) {
                return i;
            }
        }
        return -1;
    }
}
