package com.zebra.sdk.printer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the variable fields of a ZPL template with CSV data, one label per record.
 * <p>
 * The template's variable fields are its <code>^FN&lt;n&gt;</code> fields, optionally named by a
 * prompt, <code>^FN&lt;n&gt;"&lt;name&gt;"</code>, as in a stored format (^DF). The first line of
 * the CSV data names the columns by field number or field name; each later line is one record:
 * <pre>
 * 1,Address
 * John Smith,"1 Main St, Springfield"
 * </pre>
 * Each field becomes <code>^FD&lt;value&gt;</code>; a field without a value (or with an empty one)
 * keeps its own ^FD data, if any. A ^DF header in the template is dropped, so the result prints as a label.
 */
public class CsvPrinter {

    static final Charset UTF_8 = Charset.forName("UTF-8");

    /** ^FN&lt;n&gt;, an optional "name" prompt, and optional default data ^FD&lt;data&gt;. */
    public static final Pattern FIELD_PATTERN = Pattern.compile("\\^FN(\\d+)(?:\"([^\"]*)\")?(?:\\^FD([^\\^]*))?");
    private static final Pattern DF_PATTERN = Pattern.compile("\\^DF[^\\^]*\\^FS");

    /**
     * Prints the template once per CSV record.
     *
     * @param data the CSV data, UTF-8
     * @param templatePath path of the ZPL template file
     * @param defaultQuantity the label quantity (^PQ) of every label, e.g. "1"; unused if the
     *        template sets its own ^PQ
     * @param out where the labels are written (not closed)
     * @throws FileNotFoundException if the template file cannot be opened
     * @throws IOException if the data cannot be read or the labels cannot be written
     */
    public static void print(InputStream data, String templatePath, String defaultQuantity, OutputStream out) throws FileNotFoundException, IOException {
        String[] lines = new String(IOUtils.toByteArray(data), UTF_8).split("\r?\n");
        List<Map<String, String>> records = new ArrayList<Map<String, String>>();
        List<String> header = null;
        for (String line : lines) {
            if (line.trim().isEmpty()) {
                continue;
            }
            List<String> values = splitCsvLine(line);
            if (header == null) {
                header = values;
                continue;
            }
            Map<String, String> record = new HashMap<String, String>();
            for (int i = 0; i < header.size() && i < values.size(); i++) {
                record.put(header.get(i).trim(), values.get(i));
            }
            records.add(record);
        }
        printRecords(records, templatePath, defaultQuantity, out);
    }

    /**
     * Writes the template once per record, each ^FN field filled from the record, which is keyed
     * by field number ("1") or field name (any case).
     */
    static void printRecords(List<Map<String, String>> records, String templatePath, String defaultQuantity, OutputStream out) throws FileNotFoundException, IOException {
        String template = FileUtils.readFileToString(new File(templatePath), UTF_8);
        template = DF_PATTERN.matcher(template).replaceAll("");
        if (defaultQuantity != null && !template.contains("^PQ") && template.lastIndexOf("^XZ") != -1) {
            int end = template.lastIndexOf("^XZ");
            template = template.substring(0, end) + "^PQ" + defaultQuantity + template.substring(end);
        }

        // A field's name may be given on only one of its occurrences
        Map<String, String> names = new HashMap<String, String>();
        Matcher m = FIELD_PATTERN.matcher(template);
        while (m.find()) {
            if (m.group(2) != null) {
                names.put(m.group(1), m.group(2));
            }
        }

        for (Map<String, String> record : records) {
            Map<String, String> byName = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            byName.putAll(record);
            StringBuffer label = new StringBuffer();
            m = FIELD_PATTERN.matcher(template);
            while (m.find()) {
                String value = byName.get(m.group(1));
                if (value == null && names.containsKey(m.group(1))) {
                    value = byName.get(names.get(m.group(1)));
                }
                if (value == null || value.isEmpty()) {
                    value = m.group(3) != null ? m.group(3) : "";
                }
                // ^XG^FN<n> recalls the graphic whose name is the field's value
                boolean graphic = template.startsWith("^XG", m.start() - 3);
                m.appendReplacement(label, Matcher.quoteReplacement(graphic ? value : "^FD" + value));
            }
            m.appendTail(label);
            out.write(label.toString().getBytes(UTF_8));
        }
        out.flush();
    }

    // Splits one CSV line at commas outside double quotes; "" inside quotes is one quote
    private static List<String> splitCsvLine(String line) {
        List<String> values = new ArrayList<String>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                value.append('"');
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                values.add(value.toString());
                value.setLength(0);
            } else {
                value.append(c);
            }
        }
        values.add(value.toString());
        return values;
    }
}
