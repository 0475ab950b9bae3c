/*
 * Part of a STAND-IN for the printer device, not the device itself: the settings it knows, each
 * with its type, range, access and default (the values live in PrinterStandIn), which sets it
 * takes, its answers to the JSON allconfig and get queries, and its alert list.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * What the stand-in knows about each setting. A setting with a default is configurable: restoring
 * the printer (non-{@code ip.*}) or network ({@code ip.*}) defaults sets it back. The status knobs,
 * identity and counters are read-only and have none; a client's set of the knobs still changes
 * them (the way a run changes the stand-in's state).
 */
final class SettingsTable {

    static final int TYPE = 0;
    static final int RANGE = 1;
    static final int ACCESS = 2;
    static final int DEFAULT = 3;

    private static final List<String> COLUMNS = Arrays.asList("type", "range", "access");
    private static final List<String> KNOBS = Arrays.asList("head.latch", "media.status", "ribbon.status");

    /** name → {type, range, access (R, W, RW), default or null} */
    static final Map<String, String[]> ROWS = new LinkedHashMap<String, String[]>();

    static {
        row("device.languages", "enum", "zpl,line_print,hybrid_xml_zpl", "R", null);
        row("appl.name", "string", "0-20", "R", null);
        row("appl.link_os_version", "string", "0-10", "R", null);
        row("device.unique_id", "string", "0-20", "R", null);
        row("device.product_name", "string", "0-30", "R", null);
        row("head.latch", "enum", "ok,open", "R", null);
        row("media.status", "enum", "ok,out", "R", null);
        row("ribbon.status", "enum", "ok,out", "R", null);
        for (String counter : PrinterStandIn.ODOMETER_COUNTERS) {
            row(counter, "integer", "0-4294967295", "R", null);
        }
        row("zpl.label_length", "integer", "1-32000", "RW", "1218");
        row("media.printmode", "enum", "rewind,peel off,tear off,cutter,applicator,delayed cut,linerless peel,linerless rewind,partial cutter",
                "RW", "tear off");
        row("ezpl.print_method", "enum", "direct thermal,thermal trans", "RW", "thermal trans");
        row("device.friendly_name", "string", "0-17", "RW", "STANDIN");
        row("rtc.date", "string", "10-10", "RW", "01-01-2026");
        row("rtc.time", "string", "8-8", "RW", "00:00:00");
        row("ip.dhcp.enable", "bool", "on,off", "RW", "on");
        row("ip.addr", "string", "7-15", "RW", "127.0.0.1");
        row("alerts.configured", "string", "0-2000", "RW", "PAPER OUT,SDK,Y,N,,0,N");
        row("alerts.add", "string", "0-200", "W", "");
        row("alerts.del", "string", "0-200", "W", "");
    }

    private SettingsTable() {
    }

    private static void row(String name, String type, String range, String access, String defaultValue) {
        ROWS.put(name, new String[] { type, range, access, defaultValue });
    }

    /**
     * Whether a client's setvar or JSON set takes: a known name, writable (or a status knob), the
     * value within range (integer: a-b; enum, bool: one of the list; string: length a-b).
     */
    static boolean accepts(String name, String value) {
        String key = name.toLowerCase(Locale.ROOT);
        String[] row = ROWS.get(key);
        if (row == null || "R".equals(row[ACCESS]) && !KNOBS.contains(key)) {
            return false;
        }
        if ("enum".equals(row[TYPE]) || "bool".equals(row[TYPE])) {
            return Arrays.asList(row[RANGE].split(",")).contains(value);
        }
        String[] bounds = row[RANGE].split("-");
        try {
            long measure = "integer".equals(row[TYPE]) ? Long.parseLong(value) : value.length();
            return measure >= Long.parseLong(bounds[0]) && measure <= Long.parseLong(bounds[1]);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The reply to {@code {"allconfig":null}} (every setting: value, type, range, access) or to
     * {@code {"get":{"field":[..],"name":[..]}}} (the fields asked; an unknown name null), or null
     * for any other request.
     */
    static ObjectNode describe(PrinterStandIn printer, JsonNode request) {
        boolean all = request.has("allconfig");
        JsonNode get = request.path("get");
        if (!all && !get.isObject()) {
            return null;
        }
        List<String> names = all ? new ArrayList<String>(ROWS.keySet()) : texts(get.path("name"));
        List<String> fields = all ? Arrays.asList("value", "type", "range", "access") : texts(get.path("field"));
        ObjectNode reply = JsonNodeFactory.instance.objectNode();
        for (String name : names) {
            String[] row = ROWS.get(name.toLowerCase(Locale.ROOT));
            if (row == null) {
                reply.putNull(name);
                continue;
            }
            ObjectNode setting = reply.putObject(name);
            for (String field : fields) {
                if ("value".equals(field)) {
                    setting.put(field, printer.getSetting(name));
                } else if (COLUMNS.contains(field)) {
                    setting.put(field, row[COLUMNS.indexOf(field)]);
                }
            }
        }
        return reply;
    }

    private static List<String> texts(JsonNode array) {
        List<String> texts = new ArrayList<String>();
        for (JsonNode element : array) {
            texts.add(element.asText());
        }
        return texts;
    }

    /**
     * The alert list after an {@code alerts.add} (adds the entry, replacing one of the same
     * condition and destination) or an {@code alerts.del} ("CONDITION,DESTINATION").
     */
    static String changeAlerts(String configured, boolean add, String entry) {
        String[] fields = (entry + ",").split(",");
        String key = (fields[0] + "," + (fields.length > 1 ? fields[1] : "") + ",").toUpperCase(Locale.ROOT);
        StringBuilder list = new StringBuilder();
        for (String alert : (configured == null ? "" : configured).split("\\|")) {
            if (alert.length() > 0 && !(alert + ",").toUpperCase(Locale.ROOT).startsWith(key)) {
                list.append(list.length() > 0 ? "|" : "").append(alert);
            }
        }
        if (add) {
            list.append(list.length() > 0 ? "|" : "").append(entry);
        }
        return list.toString();
    }
}
