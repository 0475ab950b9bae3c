package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * A Link-OS printer: settings, alerts, files, profiles, firmware and status on top of
 * {@link ZebraPrinter}, which declares the connection, command, file-sending, image and
 * stored-format printing calls. Get one from
 * {@link ZebraPrinterFactory#createLinkOsPrinter(ZebraPrinter)}.
 */
public interface ZebraPrinterLinkOs extends ZebraPrinter {

    /**
     * @return the names of all settings the printer has
     */
    Set<String> getAvailableSettings() throws SettingsException;

    /**
     * @return the value of one setting
     */
    String getSettingValue(String settingName)
            throws SettingsException, ConnectionException, ZebraIllegalArgumentException;

    /**
     * @return the values of the given settings, by name
     */
    Map<String, String> getSettingsValues(List<String> settingNames)
            throws SettingsException, ConnectionException, ZebraIllegalArgumentException;

    /**
     * @return the values of all settings, by name
     */
    Map<String, String> getAllSettingValues() throws SettingsException;

    /**
     * @return true if the setting cannot be changed
     */
    boolean isSettingReadOnly(String settingName) throws SettingsException;

    /**
     * @return true if the setting cannot be read
     */
    boolean isSettingWriteOnly(String settingName) throws SettingsException;

    /**
     * Changes one setting.
     */
    void setSetting(String settingName, String value) throws SettingsException;

    /**
     * Changes several settings.
     */
    void setSettings(Map<String, String> settingMap) throws SettingsException;

    /**
     * @return the range of values the setting accepts
     */
    String getSettingRange(String settingName) throws SettingsException;

    /**
     * @return true if the value is valid for the setting
     */
    boolean isSettingValid(String settingName, String value) throws SettingsException;

    /**
     * @return the type of the setting
     */
    String getSettingType(String settingName) throws SettingsException;

    /**
     * Saves the printer's settings and files as a backup zip.
     */
    void createBackup(String fileName) throws IOException, ZebraIllegalArgumentException, ConnectionException;

    /**
     * Saves the printer's settings and files as a profile zip.
     */
    void createProfile(String fileName) throws IOException, ZebraIllegalArgumentException, ConnectionException;

    /**
     * Saves the printer's settings and files as a profile zip.
     */
    void createProfile(OutputStream os) throws IOException, ZebraIllegalArgumentException, ConnectionException;

    /**
     * Applies a profile to the printer.
     */
    void loadProfile(String fileName) throws IOException, ConnectionException;

    /**
     * Applies a profile to the printer.
     */
    void loadProfile(String fileName, FileDeletionOption fileDeletionOption, boolean download)
            throws IOException, ConnectionException;

    /**
     * Applies a backup to the printer.
     */
    void loadBackup(String fileName) throws IOException, ConnectionException;

    /**
     * Applies a backup to the printer.
     */
    void loadBackup(String fileName, boolean includeFiles) throws IOException, ConnectionException;

    /**
     * @return the alerts configured on the printer
     */
    List<PrinterAlert> getConfiguredAlerts() throws ZebraIllegalArgumentException, ConnectionException;

    /**
     * Configures one alert.
     */
    void configureAlert(PrinterAlert alert) throws ConnectionException;

    /**
     * Configures several alerts.
     */
    void configureAlerts(List<PrinterAlert> alerts) throws ConnectionException;

    /**
     * Removes an alert.
     */
    void removeAlert(PrinterAlert alert) throws ConnectionException;

    /**
     * Removes every alert.
     */
    void removeAllAlerts() throws ConnectionException;

    /**
     * @return the printer's current status
     */
    PrinterStatus getCurrentStatus() throws ConnectionException;

    /**
     * @return the printer's TCP ports and their state
     */
    List<TcpPortStatus> getPortStatus() throws ConnectionException;

    /**
     * Converts an image and stores it on the printer.
     */
    void storeImage(String imagePathOnPrinter, ZebraImageI zebraImage, int maxWidth, int maxHeight)
            throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * Converts an image and stores it on the printer.
     */
    void storeImage(String imagePathOnPrinter, String imagePathOnDisk, int maxWidth, int maxHeight)
            throws ConnectionException, ZebraIllegalArgumentException, IOException;

    /**
     * Reads a stored format as a complete format.
     */
    byte[] retrieveFormatFromPrinter(String formatName) throws ConnectionException;

    /**
     * Reads a stored format as a complete format.
     */
    void retrieveFormatFromPrinter(OutputStream os, String filePathName) throws ConnectionException;

    /**
     * Prints a stored format with text and images by field number.
     */
    void printStoredFormatWithVarGraphics(String storedFormatName, Map<Integer, String> dataFromFieldNumbers)
            throws ConnectionException;

    /**
     * Prints a stored format with text and images by field number.
     */
    void printStoredFormatWithVarGraphics(String storedFormatName, Map<Integer, String> dataFromFieldNumbers, String encoding)
            throws ConnectionException;

    /**
     * Prints a stored format with text and images by field number.
     */
    void printStoredFormatWithVarGraphics(String storedFormatName, Map<Integer, ZebraImageI> imagesIndexedByFieldNumbers, Map<Integer, String> dataFromFieldNumbers)
            throws ConnectionException;

    /**
     * Prints a stored format with text and images by field number.
     */
    void printStoredFormatWithVarGraphics(String storedFormatName, Map<Integer, ZebraImageI> imagesIndexedByFieldNumbers, Map<Integer, String> dataFromFieldNumbers, String encoding)
            throws ConnectionException;

    /**
     * Calibrates the printer.
     */
    void calibrate() throws ConnectionException;

    /**
     * Restores the network settings to their defaults.
     */
    void restoreNetworkDefaults() throws ConnectionException;

    /**
     * Restores the printer settings to their defaults.
     */
    void restoreDefaults() throws ConnectionException;

    /**
     * @return the printer's Link-OS version
     */
    LinkOsInformation getLinkOsInformation();

    /**
     * Prints the configuration label.
     */
    void printConfigurationLabel() throws ConnectionException;

    /**
     * Prints the network configuration label.
     */
    void printNetworkConfigurationLabel() throws ConnectionException;

    /**
     * Prints the directory label.
     */
    void printDirectoryLabel() throws ConnectionException;

    /**
     * Restarts the printer.
     */
    void reset() throws ConnectionException;

    /**
     * Restarts the printer's network.
     */
    void resetNetwork() throws ConnectionException;

    /**
     * Sets the printer's clock.
     */
    void setClock(String clockCommand) throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * Stores a TrueType font on the printer as a .TTF object.
     */
    void downloadTtfFont(String filePathName, String newObjectName) throws ConnectionException;

    /**
     * Stores a TrueType font on the printer as a .TTF object.
     */
    void downloadTtfFont(InputStream fontObjectStream, String newObjectName) throws ConnectionException;

    /**
     * Stores a TrueType font on the printer as a .TTE extension object.
     */
    void downloadTteFont(String filePathName, String newObjectName) throws ConnectionException;

    /**
     * Stores a TrueType font on the printer as a .TTE extension object.
     */
    void downloadTteFont(InputStream fontObjectStream, String newObjectName) throws ConnectionException;

    /**
     * @return the printer's drives
     */
    List<StorageInfo> getStorageInfo() throws ConnectionException;

    /**
     * Stores a file on the printer.
     */
    void storeFileOnPrinter(String filePathOnDisk)
            throws ConnectionException, IOException, ZebraIllegalArgumentException;

    /**
     * Stores a file on the printer.
     */
    void storeFileOnPrinter(String filePathOnDisk, String filePathOnPrinter)
            throws ConnectionException, IOException, ZebraIllegalArgumentException;

    /**
     * Stores a file on the printer.
     */
    void storeFileOnPrinter(byte[] dataToStore, String filePathOnPrinter)
            throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * Deletes the matching files from the printer.
     */
    void deleteFile(String filePathOnPrinter) throws ConnectionException;

    /**
     * @return a stored object in a form that can be sent back to a printer
     */
    byte[] getPrinterDownloadableObjectFromPrinter(String objectPathOnPrinter)
            throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * Reads the contents of a stored object.
     */
    byte[] getObjectFromPrinter(String objectPathOnPrinter)
            throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * Reads the contents of a stored object.
     */
    void getObjectFromPrinter(OutputStream outputStream, String objectPathOnPrinter)
            throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * Reads the contents of a stored object over FTP.
     */
    byte[] getObjectFromPrinterViaFtp(String objectPathOnPrinter, String ftpPassword)
            throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * Reads the contents of a stored object over FTP.
     */
    void getObjectFromPrinterViaFtp(OutputStream outputStream, String objectPathOnPrinter, String ftpPassword)
            throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * Sends firmware to the printer if its version differs, and waits for the printer to come back.
     */
    void updateFirmware(String filePath, FirmwareUpdateHandler fuh)
            throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException;

    /**
     * Sends firmware to the printer if its version differs, and waits for the printer to come back.
     */
    void updateFirmware(String filePath, long networkLookupReplyTimeout, FirmwareUpdateHandler fuh)
            throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException;

    /**
     * Sends firmware to the printer whatever its version, and waits for the printer to come back.
     */
    void updateFirmwareUnconditionally(String filePath, FirmwareUpdateHandler fuh)
            throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException;

    /**
     * Sends firmware to the printer whatever its version, and waits for the printer to come back.
     */
    void updateFirmwareUnconditionally(String filePath, long networkLookupReplyTimeout, FirmwareUpdateHandler fuh)
            throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException;

    /**
     * @return the SNMP community name used to read the port status
     */
    String getGetCommunityName();

    /**
     * Sets the SNMP community name used to read the port status.
     */
    void setGetCommunityName(String getCommunityName);

    /**
     * @return the properties of the objects stored on the printer
     */
    List<PrinterObjectProperties> retrieveObjectsProperties()
            throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * @return all settings with their value, type and range
     */
    Map<String, Setting> getAllSettings() throws SettingsException;

    /**
     * Sets the given settings and returns the values the printer now holds.
     */
    Map<String, String> processSettingsViaMap(Map<String, String> mapOfSettings)
            throws SettingsException, ConnectionException;
}
