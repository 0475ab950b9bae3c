/*
 * Part of a STAND-IN for the printer device, not the device itself: parses what one client sends
 * on a raw or status channel as a stream (commands may arrive together or split across packets)
 * and answers from the stand-in's state.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Command parser of one client connection. The raw channel takes ZPL formats (^XA..^XZ), SGD
 * lines ({@code ! U1 getvar/setvar/do}), JSON ({@code {}{...}}) and tilde commands; the status
 * channel takes SGD and JSON only. Anything else is skipped.
 */
class CommandStream {

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final ObjectMapper MAPPER = new ObjectMapper();
    static {
        MAPPER.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
    }

    private final PrinterStandIn printer;
    private final boolean rawChannel;
    private final OutputStream out;
    private byte[] buffer = new byte[8192];
    private int length;
    private FirmwareDownload firmware;

    CommandStream(PrinterStandIn printer, boolean rawChannel, OutputStream out) {
        this.printer = printer;
        this.rawChannel = rawChannel;
        this.out = out;
    }

    /** Appends received bytes and runs every command that is now complete. */
    void feed(byte[] data, int count) throws IOException {
        if (length + count > buffer.length) {
            byte[] larger = new byte[Math.max(buffer.length * 2, length + count)];
            System.arraycopy(buffer, 0, larger, 0, length);
            buffer = larger;
        }
        System.arraycopy(data, 0, buffer, length, count);
        length += count;
        int start = 0;
        while (start < length) {
            int used = next(start);
            if (used == 0) {
                break;
            }
            start += used;
        }
        System.arraycopy(buffer, start, buffer, 0, length - start);
        length -= start;
    }

    /** Runs the command at start; returns the bytes it took, or 0 if it is not complete yet. */
    private int next(int start) throws IOException {
        if (firmware != null && !firmware.isComplete()) {
            return firmware.take(length - start);
        }
        byte first = buffer[start];
        if (first == '!') {
            int end = indexOfIgnoreCase("\n", start);
            if (end < 0) {
                return 0;
            }
            String line = new String(buffer, start, end - start, LATIN1).trim();
            if (line.toUpperCase().startsWith("! CISDF")) {
                return PrinterDrives.storeCisdf(printer, buffer, start, length);
            }
            firmware = rawChannel ? FirmwareDownload.start(printer, line) : null;
            if (firmware == null) {
                sgd(line);
            }
            return end + 1 - start;
        }
        if (first == '{') {
            if (length - start < 2) {
                return 0;
            }
            if (buffer[start + 1] != '}') {
                return 1;
            }
            int end = jsonEnd(start + 2);
            if (end == 0) {
                return 0;
            }
            json(new String(buffer, start + 2, end - start - 2, UTF8));
            return end - start;
        }
        if (rawChannel && first == '~') {
            if (length - start < 3) {
                return 0;
            }
            String tilde = new String(buffer, start + 1, 2, LATIN1);
            if ("DZ".equalsIgnoreCase(tilde)) {
                return PrinterDrives.download(printer, buffer, start, length);
            }
            if ("DG".equalsIgnoreCase(tilde)) {
                return StoredFormats.downloadGraphic(printer, buffer, start, length);
            }
            reply(printer.runTilde(tilde));
            return 3;
        }
        if (rawChannel && first == '^') {
            if (length - start < 3) {
                return 0;
            }
            String command = new String(buffer, start + 1, 2, LATIN1);
            if (!"XA".equalsIgnoreCase(command)) {
                return 1;
            }
            int end = indexOfIgnoreCase("^XZ", start + 3);
            if (end < 0) {
                return 0;
            }
            String format = new String(buffer, start, end + 3 - start, LATIN1);
            String driveReply = PrinterDrives.runFormat(printer, format);
            if (driveReply == null) {
                String label = StoredFormats.label(printer, format);
                if (label != null) {
                    printer.print(label);
                }
            } else {
                reply(driveReply);
            }
            return end + 3 - start;
        }
        return 1;
    }

    /** Called when the client has gone: a firmware download not complete is cut short. */
    void end() {
        if (firmware != null) {
            firmware.end();
        }
    }

    /** Handles one SGD line: {@code ! U1 getvar "n"}, {@code ! U1 setvar "n" "v"}, {@code ! U1 do "n" "v"}. */
    private void sgd(String line) throws IOException {
        List<String> words = words(line.substring(1));
        if (words.size() < 3 || !words.get(0).toUpperCase().startsWith("U")) {
            return;
        }
        String verb = words.get(1).toLowerCase();
        String name = words.get(2);
        String value = words.size() > 3 ? words.get(3) : "";
        if ("getvar".equals(verb)) {
            String held = printer.getSetting(name);
            reply("\"" + (held == null ? "?" : held) + "\"");
        } else if ("setvar".equals(verb)) {
            if (SettingsTable.accepts(name, value)) {
                printer.setSetting(name, value);
            }
        } else if ("do".equals(verb)) {
            String result = printer.runAction(name, value);
            if (result != null) {
                reply("\"" + result + "\"");
            }
        }
    }

    /** Handles one JSON object: allconfig and get describe settings, null values are read, others set (or run) and read back. */
    private void json(String text) throws IOException {
        if (rawChannel && "line_print".equals(printer.getSetting("device.languages"))) {
            return; // a printer in line print mode takes JSON on its status channel only
        }
        JsonNode request;
        try {
            request = MAPPER.readTree(text);
        } catch (IOException e) {
            return;
        }
        if (!(request instanceof ObjectNode)) {
            return;
        }
        ObjectNode described = SettingsTable.describe(printer, request);
        if (described != null) {
            reply(MAPPER.writeValueAsString(described));
            return;
        }
        ObjectNode response = MAPPER.createObjectNode();
        Iterator<Map.Entry<String, JsonNode>> fields = request.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            String name = field.getKey();
            JsonNode value = field.getValue();
            if (value.isValueNode() && !value.isNull()) {
                if (printer.isAction(name)) {
                    String result = printer.runAction(name, value.asText());
                    response.put(name, result == null ? value.asText() : result);
                    continue;
                }
                if (SettingsTable.accepts(name, value.asText())) {
                    printer.setSetting(name, value.asText());
                }
            }
            String held = value.isValueNode() ? printer.getSetting(name) : null;
            if (held == null) {
                response.putNull(name);
            } else if (PrinterDrives.isJsonSetting(name)) {
                response.set(name, MAPPER.readTree(held));
            } else {
                response.put(name, held);
            }
        }
        reply(MAPPER.writeValueAsString(response));
    }

    private void reply(String text) throws IOException {
        if (text != null) {
            out.write(text.getBytes(text.startsWith("{") ? UTF8 : LATIN1));
            out.flush();
        }
    }

    /** Splits an SGD line into words; a double-quoted word keeps its spaces and loses its quotes. */
    private static List<String> words(String line) {
        List<String> words = new ArrayList<String>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"') {
                int end = line.indexOf('"', i + 1);
                end = end < 0 ? line.length() : end;
                words.add(line.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = i;
                while (end < line.length() && !Character.isWhitespace(line.charAt(end))) {
                    end++;
                }
                words.add(line.substring(i, end));
                i = end;
            }
        }
        return words;
    }

    /** Returns the index after the JSON object starting at from, or 0 if it is not complete. */
    private int jsonEnd(int from) {
        if (from >= length) {
            return 0;
        }
        int depth = 0;
        byte quote = 0;
        for (int i = from; i < length; i++) {
            byte b = buffer[i];
            if (quote != 0) {
                if (b == '\\') {
                    i++;
                } else if (b == quote) {
                    quote = 0;
                }
            } else if (b == '"' || b == '\'') {
                quote = b;
            } else if (b == '{') {
                depth++;
            } else if (b == '}') {
                depth--;
                if (depth == 0) {
                    return i + 1;
                }
            } else if (depth == 0 && !Character.isWhitespace(b)) {
                return i + 1;
            }
        }
        return 0;
    }

    private int indexOfIgnoreCase(String text, int from) {
        for (int i = from; i + text.length() <= length; i++) {
            boolean match = true;
            for (int j = 0; j < text.length() && match; j++) {
                match = Character.toUpperCase((char) buffer[i + j]) == Character.toUpperCase(text.charAt(j));
            }
            if (match) {
                return i;
            }
        }
        return -1;
    }
}
