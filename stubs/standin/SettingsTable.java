/*
 * Part of a STAND-IN for the printer device, not the device itself: the settings it knows, each
 * with its type, range, access and default (the values live in PrinterStandIn).
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the stand-in knows about each setting. A setting with a default is configurable: restoring
 * the printer (non-{@code ip.*}) or network ({@code ip.*}) defaults sets it back. The status knobs,
 * identity and counters are read-only and have none.
 */
final class SettingsTable {

    static final int TYPE = 0;
    static final int RANGE = 1;
    static final int ACCESS = 2;
    static final int DEFAULT = 3;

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
        row("ip.addr", "string", "7-15", "RW", "0.0.0.0");
    }

    private SettingsTable() {
    }

    private static void row(String name, String type, String range, String access, String defaultValue) {
        ROWS.put(name, new String[] { type, range, access, defaultValue });
    }
}
