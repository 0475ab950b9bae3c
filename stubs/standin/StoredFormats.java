/*
 * Part of a STAND-IN for the printer device, not the device itself: graphics and stored formats
 * in the stand-in's file table. ~DG stores a graphic (.GRF); in a format (^XA..^XZ) ^DF stores the
 * format and prints nothing, ^XF recalls a stored format and fills its ^FN fields, and a label
 * whose ^XG names a graphic that is not stored is not printed.
 */
package standin;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Graphic downloads and stored formats of the printer stand-in.
 */
class StoredFormats {

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final Pattern DF = Pattern.compile("\\^DF([^\\^,]*)[^\\^]*\\^FS");
    private static final Pattern XF = Pattern.compile("\\^XF([^\\^,]*)");
    private static final Pattern DATA = Pattern.compile("\\^FN(\\d+)\\^FD([^\\^]*)");
    private static final Pattern FIELD = Pattern.compile("\\^FN(\\d+)(?:\"[^\"]*\")?(\\^FD[^\\^]*)?");
    private static final Pattern RECALL = Pattern.compile("\\^XG([^\\^,]+)");

    private StoredFormats() {
    }

    /**
     * Stores the graphic of {@code ~DGd:o.GRF,t,w,<2t hex digits>} (CR and LF in the data are skipped).
     *
     * @return the bytes the command took, or 0 if it is not complete yet
     */
    static int downloadGraphic(PrinterStandIn printer, byte[] buffer, int start, int length) {
        String[] header = new String[3];
        int at = start + 3;
        for (int i = 0; i < header.length; i++) {
            int comma = at;
            while (comma < length && buffer[comma] != ',') {
                comma++;
            }
            if (comma == length) {
                return 0;
            }
            header[i] = new String(buffer, at, comma - at, LATIN1).trim();
            at = comma + 1;
        }
        byte[] graphic = new byte[Integer.parseInt(header[1])];
        for (int i = 0; i < graphic.length * 2; at++) {
            if (at == length) {
                return 0;
            }
            if (buffer[at] != '\r' && buffer[at] != '\n') {
                graphic[i / 2] |= Character.digit(buffer[at], 16) << (i % 2 == 0 ? 4 : 0);
                i++;
            }
        }
        printer.storeFile(path(header[0], "GRF"), graphic);
        return at - start;
    }

    /**
     * Runs the stored-format commands of a format.
     *
     * @param format the whole format, ^XA..^XZ
     * @return the label to print, or null if nothing is printed
     */
    static String label(PrinterStandIn printer, String format) {
        Matcher define = DF.matcher(format);
        if (define.find()) {
            int end = format.toUpperCase().lastIndexOf("^XZ");
            printer.storeFile(path(define.group(1), "ZPL"), format.substring(define.start(), end).getBytes(LATIN1));
            return null;
        }
        Matcher recall = XF.matcher(format);
        String label = format;
        if (recall.find()) {
            byte[] stored = printer.getFile(path(recall.group(1), "ZPL"));
            if (stored == null) {
                return null;
            }
            Map<String, String> data = new HashMap<String, String>();
            Matcher given = DATA.matcher(format);
            while (given.find()) {
                data.put(given.group(1), given.group(2));
            }
            Matcher field = FIELD.matcher(DF.matcher(new String(stored, LATIN1)).replaceFirst(""));
            StringBuffer filled = new StringBuffer("^XA");
            while (field.find()) {
                String value = data.containsKey(field.group(1)) ? "^FD" + data.get(field.group(1)) : field.group(2);
                field.appendReplacement(filled, Matcher.quoteReplacement(value == null ? "" : value));
            }
            label = field.appendTail(filled).append("^XZ").toString();
        }
        Matcher graphic = RECALL.matcher(label);
        while (graphic.find()) {
            if (printer.getFile(path(graphic.group(1), "GRF")) == null) {
                return null;
            }
        }
        return label;
    }

    /** The file table key of a ZPL object name: drive R: and the extension given if absent. */
    private static String path(String name, String extension) {
        String path = name.trim().indexOf(':') < 0 ? "R:" + name.trim() : name.trim();
        return path.indexOf('.') < 0 ? path + "." + extension : path;
    }
}
