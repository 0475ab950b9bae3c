package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.internal.PrinterFilePropertiesList;
import com.zebra.sdk.printer.operations.internal.HostStatusOperation;
import com.zebra.sdk.settings.SettingsException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;

/**
 * One-call printer tasks for the command line. Each method takes a connection string (anything
 * {@link ConnectionBuilder#build(String)} understands), opens the connection, does its work and
 * closes the connection again.
 */
public class PrinterUtil {

    private static final List<String> ODOMETER_SETTINGS = Arrays.asList("odometer.total_label_count", "odometer.total_print_length",
            "odometer.headclean", "odometer.headnew", "odometer.media_marker_count1", "odometer.media_marker_count2",
            "odometer.latch_open_count");

    private PrinterUtil() {
    }

    /**
     * @param connectionString the printer
     * @return "Ready to print", or "Not ready to print: " and the conditions that stop the printer
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     */
    public static String quickStatus(String connectionString) throws ConnectionException, ZebraPrinterLanguageUnknownException {
        PrinterStatus status = readStatus(connectionString);
        if (status.isReadyToPrint) {
            return "Ready to print";
        }
        StringBuilder sb = new StringBuilder("Not ready to print: ");
        List<String> conditions = getConditions(status);
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(conditions.get(i));
        }
        return sb.toString();
    }

    /**
     * @param connectionString the printer
     * @return the printer's status, one condition a line
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     */
    public static List<String> getPrinterStatus(String connectionString) throws ConnectionException, ZebraPrinterLanguageUnknownException {
        PrinterStatus status = readStatus(connectionString);
        List<String> lines = new ArrayList<String>();
        lines.add(status.isReadyToPrint ? "Ready to print" : "Not ready to print");
        lines.addAll(getConditions(status));
        if (status.isPartialFormatInProgress) {
            lines.add("Partial format in progress");
        }
        lines.add("Labels remaining in batch: " + status.labelsRemainingInBatch);
        lines.add("Formats in receive buffer: " + status.numberOfFormatsInReceiveBuffer);
        lines.add("Label length in dots: " + status.labelLengthInDots);
        return lines;
    }

    /**
     * @param connectionString the printer
     * @return the printer's odometer counters, one {@code name : value} line each
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     * @throws NotALinkOsPrinterException if the printer is not a Link-OS printer
     * @throws SettingsException if the settings cannot be read
     * @throws ZebraIllegalArgumentException if the printer's reply cannot be read
     */
    public static List<String> getOdometerStatus(String connectionString) throws ConnectionException, ZebraPrinterLanguageUnknownException,
            NotALinkOsPrinterException, SettingsException, ZebraIllegalArgumentException {
        Connection connection = ConnectionBuilder.build(connectionString);
        connection.open();
        try {
            Map<String, String> values = getLinkOsPrinter(connection).getSettingsValues(ODOMETER_SETTINGS);
            List<String> lines = new ArrayList<String>();
            for (String name : ODOMETER_SETTINGS) {
                lines.add(name + " : " + values.get(name));
            }
            return lines;
        } finally {
            connection.close();
        }
    }

    /**
     * @param connectionString the printer (a network connection)
     * @return the printer's TCP ports and their state
     * @throws ConnectionException if the printer cannot be reached or the connection is not a network connection
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     * @throws NotALinkOsPrinterException if the printer is not a Link-OS printer
     */
    public static List<TcpPortStatus> getPortStatus(String connectionString) throws ConnectionException, ZebraPrinterLanguageUnknownException,
            NotALinkOsPrinterException {
        Connection connection = ConnectionBuilder.build(connectionString);
        connection.open();
        try {
            return getLinkOsPrinter(connection).getPortStatus();
        } finally {
            connection.close();
        }
    }

    /**
     * Prints the printer's configuration label.
     *
     * @param connectionString the printer
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     * @throws NotALinkOsPrinterException if the printer is not a Link-OS printer
     */
    public static void printConfigLabel(String connectionString) throws ConnectionException, ZebraPrinterLanguageUnknownException,
            NotALinkOsPrinterException {
        Connection connection = ConnectionBuilder.build(connectionString);
        connection.open();
        try {
            getLinkOsPrinter(connection).printConfigurationLabel();
        } finally {
            connection.close();
        }
    }

    /**
     * Prints the printer's directory label.
     *
     * @param connectionString the printer
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     * @throws NotALinkOsPrinterException if the printer is not a Link-OS printer
     */
    public static void printDirectoryLabel(String connectionString) throws ConnectionException, ZebraPrinterLanguageUnknownException,
            NotALinkOsPrinterException {
        Connection connection = ConnectionBuilder.build(connectionString);
        connection.open();
        try {
            getLinkOsPrinter(connection).printDirectoryLabel();
        } finally {
            connection.close();
        }
    }

    /**
     * Prints the printer's network configuration label.
     *
     * @param connectionString the printer
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     * @throws NotALinkOsPrinterException if the printer is not a Link-OS printer
     */
    public static void printNetworkConfigLabel(String connectionString) throws ConnectionException, ZebraPrinterLanguageUnknownException,
            NotALinkOsPrinterException {
        Connection connection = ConnectionBuilder.build(connectionString);
        connection.open();
        try {
            getLinkOsPrinter(connection).printNetworkConfigurationLabel();
        } finally {
            connection.close();
        }
    }

    /**
     * Restores the printer's settings to their defaults.
     *
     * @param connectionString the printer
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     * @throws NotALinkOsPrinterException if the printer is not a Link-OS printer
     */
    public static void restorePrinterDefaults(String connectionString) throws ConnectionException, ZebraPrinterLanguageUnknownException,
            NotALinkOsPrinterException {
        Connection connection = ConnectionBuilder.build(connectionString);
        connection.open();
        try {
            getLinkOsPrinter(connection).restoreDefaults();
        } finally {
            connection.close();
        }
    }

    /**
     * Restores the printer's network settings to their defaults.
     *
     * @param connectionString the printer
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     * @throws NotALinkOsPrinterException if the printer is not a Link-OS printer
     */
    public static void restoreNetworkDefaults(String connectionString) throws ConnectionException, ZebraPrinterLanguageUnknownException,
            NotALinkOsPrinterException {
        Connection connection = ConnectionBuilder.build(connectionString);
        connection.open();
        try {
            getLinkOsPrinter(connection).restoreNetworkDefaults();
        } finally {
            connection.close();
        }
    }

    /**
     * Lists the printer's files that match the filter.
     *
     * @param connectionString the printer
     * @param filter a file pattern such as "*:*.*"
     * @return the matching file names, e.g. "E:LABEL.ZPL"
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     * @throws NotALinkOsPrinterException if the printer is not a Link-OS printer
     * @throws ZebraIllegalArgumentException if the printer's reply cannot be read
     */
    public static String[] listFiles(String connectionString, String filter) throws ConnectionException, ZebraPrinterLanguageUnknownException,
            NotALinkOsPrinterException, ZebraIllegalArgumentException {
        Connection connection = ConnectionBuilder.build(connectionString);
        connection.open();
        try {
            return getMatchingFiles(getLinkOsPrinter(connection), filter);
        } finally {
            connection.close();
        }
    }

    /**
     * Stores a local file on the printer.
     *
     * @param connectionString the printer
     * @param localFile path of the file
     * @param remoteName the name on the printer (e.g. "E:LABEL.ZPL"), or null to take it from the file
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     * @throws NotALinkOsPrinterException if the printer is not a Link-OS printer
     * @throws ZebraIllegalArgumentException if the file or name is not valid
     * @throws IOException if the file cannot be read
     */
    public static void storeFile(String connectionString, String localFile, String remoteName) throws ConnectionException,
            ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException, ZebraIllegalArgumentException, IOException {
        Connection connection = ConnectionBuilder.build(connectionString);
        connection.open();
        try {
            ZebraPrinterLinkOs printer = getLinkOsPrinter(connection);
            if (remoteName == null) {
                printer.storeFileOnPrinter(localFile);
            } else {
                printer.storeFileOnPrinter(localFile, remoteName);
            }
        } finally {
            connection.close();
        }
    }

    /**
     * Deletes the printer's files that match the pattern.
     *
     * @param connectionString the printer
     * @param filePattern a file pattern such as "E:*.ZPL"
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     * @throws NotALinkOsPrinterException if the printer is not a Link-OS printer
     * @throws ZebraIllegalArgumentException if the printer's reply cannot be read
     */
    public static void deleteFile(String connectionString, String filePattern) throws ConnectionException,
            ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException, ZebraIllegalArgumentException {
        deleteFileReportDeleted(connectionString, filePattern);
    }

    /**
     * Deletes the printer's files that match the pattern and names them.
     *
     * @param connectionString the printer
     * @param filePattern a file pattern such as "E:*.ZPL"
     * @return the names of the deleted files
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     * @throws NotALinkOsPrinterException if the printer is not a Link-OS printer
     * @throws ZebraIllegalArgumentException if the printer's reply cannot be read
     */
    public static String[] deleteFileReportDeleted(String connectionString, String filePattern) throws ConnectionException,
            ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException, ZebraIllegalArgumentException {
        Connection connection = ConnectionBuilder.build(connectionString);
        connection.open();
        try {
            ZebraPrinterLinkOs printer = getLinkOsPrinter(connection);
            String[] files = getMatchingFiles(printer, filePattern);
            // each by its full name: ^ID deletes from R: when no drive is given
            for (String file : files) {
                printer.deleteFile(file);
            }
            return files;
        } finally {
            connection.close();
        }
    }

    /**
     * Reads a stored object from the printer.
     *
     * @param connectionString the printer
     * @param pathOnPrinter path of the object, e.g. "E:LABEL.ZPL"
     * @return the object's bytes
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     * @throws NotALinkOsPrinterException if the printer is not a Link-OS printer
     * @throws ZebraIllegalArgumentException if the path is not valid
     */
    public static byte[] getObjectFromPrinter(String connectionString, String pathOnPrinter) throws ConnectionException,
            ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException, ZebraIllegalArgumentException {
        Connection connection = ConnectionBuilder.build(connectionString);
        connection.open();
        try {
            return getLinkOsPrinter(connection).getObjectFromPrinter(pathOnPrinter);
        } finally {
            connection.close();
        }
    }

    /**
     * Reads a stored object from the printer over FTP.
     *
     * @param connectionString the printer
     * @param pathOnPrinter path of the object, e.g. "E:LABEL.ZPL"
     * @param ftpPassword the printer's FTP password
     * @return the object's bytes
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     * @throws NotALinkOsPrinterException if the printer is not a Link-OS printer
     * @throws ZebraIllegalArgumentException if the path is not valid
     */
    public static byte[] getObjectFromPrinterViaFtp(String connectionString, String pathOnPrinter, String ftpPassword)
            throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException, ZebraIllegalArgumentException {
        Connection connection = ConnectionBuilder.build(connectionString);
        connection.open();
        try {
            return getLinkOsPrinter(connection).getObjectFromPrinterViaFtp(pathOnPrinter, ftpPassword);
        } finally {
            connection.close();
        }
    }

    /**
     * Applies a profile to the printer after deleting the files the option names.
     *
     * @param connectionString the printer
     * @param profileFile path of the profile
     * @param deletionOption which files to delete first
     * @param verbose true to report each step
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     * @throws NotALinkOsPrinterException if the printer is not a Link-OS printer
     * @throws IOException if the profile cannot be read
     */
    public static void loadProfile(String connectionString, String profileFile, FileDeletionOption deletionOption, boolean verbose)
            throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException, IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Applies a backup to the printer.
     *
     * @param connectionString the printer
     * @param backupFile path of the backup
     * @param verbose true to report each step
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     * @throws NotALinkOsPrinterException if the printer is not a Link-OS printer
     * @throws IOException if the backup cannot be read
     */
    public static void loadBackup(String connectionString, String backupFile, boolean verbose) throws ConnectionException,
            ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException, IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads the host status through the Link-OS printer, or directly for a printer that is not
     * Link-OS.
     */
    private static PrinterStatus readStatus(String connectionString) throws ConnectionException, ZebraPrinterLanguageUnknownException {
        Connection connection = ConnectionBuilder.build(connectionString);
        connection.open();
        try {
            ZebraPrinter printer = ZebraPrinterFactory.getInstance(connection);
            ZebraPrinterLinkOs linkOsPrinter = ZebraPrinterFactory.createLinkOsPrinter(printer);
            if (linkOsPrinter != null) {
                return linkOsPrinter.getCurrentStatus();
            }
            return new HostStatusOperation(connection, printer.getPrinterControlLanguage()).execute();
        } finally {
            connection.close();
        }
    }

    private static ZebraPrinterLinkOs getLinkOsPrinter(Connection connection) throws ConnectionException,
            ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        ZebraPrinterLinkOs linkOsPrinter = ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connection));
        if (linkOsPrinter == null) {
            throw new NotALinkOsPrinterException();
        }
        return linkOsPrinter;
    }

    /**
     * The full names ("E:LABEL.ZPL") of the printer's files that match the pattern, ignoring case;
     * a pattern without a drive matches the files of every drive.
     */
    private static String[] getMatchingFiles(ZebraPrinterLinkOs printer, String pattern) throws ConnectionException,
            ZebraIllegalArgumentException {
        PrinterFilePropertiesList files = new PrinterFilePropertiesList();
        files.addAll(printer.retrieveObjectsProperties());
        List<String> matches = new ArrayList<String>();
        for (String name : files.getFileNamesFromProperties()) {
            String matched = pattern.contains(":") ? name : name.substring(name.indexOf(':') + 1);
            if (FilenameUtils.wildcardMatch(matched, pattern, IOCase.INSENSITIVE)) {
                matches.add(name);
            }
        }
        return matches.toArray(new String[0]);
    }

    /**
     * The conditions that stop the printer, one short phrase each.
     */
    private static List<String> getConditions(PrinterStatus status) {
        List<String> conditions = new ArrayList<String>();
        if (status.isPaused) {
            conditions.add("Paused");
        }
        if (status.isHeadOpen) {
            conditions.add("Head open");
        }
        if (status.isPaperOut) {
            conditions.add("Paper out");
        }
        if (status.isRibbonOut) {
            conditions.add("Ribbon out");
        }
        if (status.isHeadTooHot) {
            conditions.add("Head too hot");
        }
        if (status.isHeadCold) {
            conditions.add("Head cold");
        }
        if (status.isReceiveBufferFull) {
            conditions.add("Receive buffer full");
        }
        return conditions;
    }
}
