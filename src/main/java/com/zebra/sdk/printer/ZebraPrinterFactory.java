package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.internal.ZebraPrinterLinkOsImpl;
import com.zebra.sdk.printer.internal.ZebraPrinterZpl;
import com.zebra.sdk.util.internal.SGDUtilities;

/**
 * Creates printer objects for an open connection, after asking the printer which language it
 * speaks and which Link-OS version it runs.
 */
public class ZebraPrinterFactory {

    private static final String LINK_OS_VERSION = "appl.link_os_version";

    private ZebraPrinterFactory() {
    }

    /**
     * Creates a printer for the connection. The printer's language is read from its
     * {@code device.languages} setting.
     *
     * @param connection an open connection
     * @return the printer
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     */
    public static ZebraPrinter getInstance(Connection connection) throws ConnectionException, ZebraPrinterLanguageUnknownException {
        return new ZebraPrinterZpl(connection, getPrinterLanguage(connection));
    }

    /**
     * Creates the Link-OS view of a printer. The Link-OS version is read from the printer's
     * {@code appl.link_os_version} setting; its language is the one getInstance read.
     *
     * @param printer a printer from {@link #getInstance(Connection)}
     * @return the Link-OS printer, or null if the printer is not a Link-OS printer
     * @throws ConnectionException if the printer cannot be reached
     */
    public static ZebraPrinterLinkOs createLinkOsPrinter(ZebraPrinter printer) throws ConnectionException {
        Connection connection = printer.getConnection();
        LinkOsInformation linkOsInformation;
        try {
            linkOsInformation = new LinkOsInformation(SGD.GET(LINK_OS_VERSION, connection));
        } catch (NumberFormatException e) {
            // "?" or an empty reply: the printer has no Link-OS version.
            return null;
        }
        return new ZebraPrinterLinkOsImpl(printer, linkOsInformation, printer.getPrinterControlLanguage());
    }

    /**
     * Reads the printer's language from its {@code device.languages} setting.
     *
     * @param connection an open connection
     * @return ZPL if the setting contains "zpl", LINE_PRINT if it contains "line_print"
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException for any other value
     */
    private static PrinterLanguage getPrinterLanguage(Connection connection) throws ConnectionException, ZebraPrinterLanguageUnknownException {
        String languages = SGD.GET(SGDUtilities.DEVICE_LANGUAGES, connection).toLowerCase();
        if (languages.contains("zpl")) {
            return PrinterLanguage.ZPL;
        } else if (languages.contains("line_print")) {
            return PrinterLanguage.LINE_PRINT;
        }
        throw new ZebraPrinterLanguageUnknownException("Unknown printer language: \"" + languages + "\"");
    }
}
