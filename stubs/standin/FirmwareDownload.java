/*
 * Part of a STAND-IN for the printer device, not the device itself: takes a firmware file on the
 * raw channel in this project's plain layout (a line "! FIRMWARE <version> <n>" CR LF, then n
 * image bytes) and restarts the stand-in with that version.
 */
package standin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One firmware download on one client connection. */
class FirmwareDownload {

    private static final Pattern HEADER = Pattern.compile("! FIRMWARE (\\S+) (\\d+)");

    private final PrinterStandIn printer;
    private final String version;
    private long remaining;

    private FirmwareDownload(PrinterStandIn printer, String version, long length) {
        this.printer = printer;
        this.version = version;
        this.remaining = length;
    }

    /**
     * Starts a download if the line is a firmware header: from now on no new connection is accepted.
     *
     * @return the download, or null if the line is no firmware header
     */
    static FirmwareDownload start(PrinterStandIn printer, String line) {
        Matcher header = HEADER.matcher(line);
        if (!header.matches()) {
            return null;
        }
        printer.stopListening();
        FirmwareDownload download = new FirmwareDownload(printer, header.group(1), Long.parseLong(header.group(2)));
        download.take(0);
        return download;
    }

    /** @return whether the whole image has come */
    boolean isComplete() {
        return remaining == 0;
    }

    /**
     * Takes image bytes, unparsed; once the last one is in, the printer restarts with the new version.
     *
     * @param count the bytes on offer
     * @return the bytes taken
     */
    int take(int count) {
        int used = (int) Math.min(count, remaining);
        remaining -= used;
        if (remaining == 0) {
            printer.restart(printer.getRestartMillis());
            printer.setSetting("appl.name", version);
            System.out.println("Printer stand-in: firmware " + version + " received, restarting (" + printer.getRestartMillis() + " ms)");
        }
        return used;
    }

    /** The client went away: a cut-short download keeps the old version, and the printer restarts. */
    void end() {
        if (remaining > 0) {
            remaining = 0;
            printer.restart(printer.getRestartMillis());
            System.out.println("Printer stand-in: firmware download cut short, restarting with " + printer.getSetting("appl.name"));
        }
    }
}
