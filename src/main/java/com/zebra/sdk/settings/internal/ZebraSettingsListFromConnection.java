package com.zebra.sdk.settings.internal;

import com.fasterxml.jackson.databind.JsonNode;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.operations.internal.SendJsonOperation;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.SettingsValues;
import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The settings of a Link-OS printer, read from and written to it over its connection with the
 * JSON form of the setting requests (SGD where the printer takes no JSON, as SettingsValues decides).
 */
public class ZebraSettingsListFromConnection {

    private static final Pattern BOUNDS = Pattern.compile("(-?\\d+)-(-?\\d+)");

    private Connection connection;
    private PrinterLanguage language;
    private LinkOsInformation linkOsInformation;

    /**
     * Creates the settings list for a printer connection.
     *
     * @param connection The connection to the printer.
     * @param language The printer's language.
     * @param linkOsInformation The printer's Link-OS version.
     */
    public ZebraSettingsListFromConnection(Connection connection, PrinterLanguage language, LinkOsInformation linkOsInformation) {
        this.connection = connection;
        this.language = language;
        this.linkOsInformation = linkOsInformation;
    }

    /**
     * Replaces the connection used for later requests.
     *
     * @param connection The new connection to the printer.
     */
    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Returns the names of all settings the printer has.
     *
     * @return The setting names.
     * @throws SettingsException The settings could not be read.
     */
    public Set<String> getAllSettingIds() throws SettingsException {
        return getAllSettings().keySet();
    }

    /**
     * Returns the current value of a setting.
     *
     * @param settingName The setting name.
     * @return The value, or null if the printer does not know the setting.
     * @throws SettingsException The setting could not be read.
     * @throws ConnectionException There was a problem communicating with the printer.
     * @throws ZebraIllegalArgumentException The reply could not be parsed.
     */
    public String getValue(String settingName) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
        List<String> names = new ArrayList<String>();
        names.add(settingName);
        return getValues(names).get(settingName);
    }

    /**
     * Returns the current values of several settings in one request.
     *
     * @param settingNames The setting names.
     * @return The names mapped to their values; unknown settings map to null.
     * @throws SettingsException The settings could not be read.
     * @throws ConnectionException There was a problem communicating with the printer.
     * @throws ZebraIllegalArgumentException The reply could not be parsed.
     */
    public Map<String, String> getValues(List<String> settingNames) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
        return new SettingsValues().getValues(settingNames, connection, language, linkOsInformation);
    }

    /**
     * Returns the current values of all settings.
     *
     * @return The setting names mapped to their values.
     * @throws SettingsException The settings could not be read.
     */
    public Map<String, String> getAllSettingValues() throws SettingsException {
        Map<String, String> values = new HashMap<String, String>();
        for (Map.Entry<String, Setting> setting : getAllSettings().entrySet()) {
            values.put(setting.getKey(), setting.getValue().getValue());
        }
        return values;
    }

    /**
     * Returns all settings with their value, type, range and access.
     *
     * @return The setting names mapped to their descriptions.
     * @throws SettingsException The settings could not be read.
     */
    public Map<String, Setting> getAllSettings() throws SettingsException {
        try {
            String reply = new SendJsonOperation(connection, language, "{}{\"allconfig\":null}").execute();
            JsonNode root = JacksonObjectMapperFactory.getInstance().readTree(reply);
            if (root == null || !root.isObject()) {
                throw new SettingsException("Invalid JSON response: " + reply);
            }
            Map<String, Setting> settings = new LinkedHashMap<String, Setting>();
            Iterator<Map.Entry<String, JsonNode>> fields = root.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                JsonNode node = field.getValue();
                settings.put(field.getKey(), new Setting(text(node, "value"), text(node, "type"), text(node, "range"), text(node, "access")));
            }
            return settings;
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        } catch (IOException e) {
            throw new SettingsException(e.getMessage());
        }
    }

    private static String text(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    /**
     * The printer's description of one setting.
     */
    private Setting getSetting(String settingName) throws SettingsException {
        Setting setting = getAllSettings().get(settingName);
        if (setting == null) {
            throw new SettingsException("Unknown setting: " + settingName);
        }
        return setting;
    }

    /**
     * Tells whether a setting can only be read.
     *
     * @param settingName The setting name.
     * @return true if the setting is read only.
     * @throws SettingsException The setting is unknown or could not be read.
     */
    public boolean isSettingReadOnly(String settingName) throws SettingsException {
        return "R".equals(getSetting(settingName).getAccess());
    }

    /**
     * Tells whether a setting can only be written.
     *
     * @param settingName The setting name.
     * @return true if the setting is write only.
     * @throws SettingsException The setting is unknown or could not be read.
     */
    public boolean isSettingWriteOnly(String settingName) throws SettingsException {
        return "W".equals(getSetting(settingName).getAccess());
    }

    /**
     * Tells whether a value is within a setting's range.
     *
     * @param settingName The setting name.
     * @param value The value to check.
     * @return true if the value is valid for the setting.
     * @throws SettingsException The setting is unknown or could not be read.
     */
    public boolean isSettingValid(String settingName, String value) throws SettingsException {
        Setting setting = getSetting(settingName);
        String range = setting.getRange();
        if (range == null || range.length() == 0) {
            return true;
        }
        if ("enum".equals(setting.getType()) || "bool".equals(setting.getType())) {
            return Arrays.asList(range.split(",")).contains(value);
        }
        Matcher bounds = BOUNDS.matcher(range);
        if (!bounds.matches()) {
            return true;
        }
        long low = Long.parseLong(bounds.group(1));
        long high = Long.parseLong(bounds.group(2));
        if ("integer".equals(setting.getType())) {
            try {
                long number = Long.parseLong(value);
                return number >= low && number <= high;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return !"string".equals(setting.getType()) || value.length() >= low && value.length() <= high;
    }

    /**
     * Sets a setting on the printer.
     *
     * @param settingName The setting name.
     * @param value The new value.
     * @throws SettingsException The setting could not be set.
     */
    public void setSetting(String settingName, String value) throws SettingsException {
        Map<String, String> settingValues = new HashMap<String, String>();
        settingValues.put(settingName, value);
        setSettings(settingValues);
    }

    /**
     * Sets several settings on the printer.
     *
     * @param settingValues The setting names mapped to their new values.
     * @throws SettingsException A setting could not be set.
     */
    public void setSettings(Map<String, String> settingValues) throws SettingsException {
        try {
            Map<String, String> held = new SettingsValues().setValues(settingValues, connection, language, linkOsInformation);
            for (Map.Entry<String, String> setting : settingValues.entrySet()) {
                if (!setting.getValue().equals(held.get(setting.getKey()))) {
                    throw new SettingsException("The printer did not set " + setting.getKey() + " to \"" + setting.getValue() + "\"");
                }
            }
        } catch (ConnectionException e) {
            throw new SettingsException(e.getMessage());
        } catch (ZebraIllegalArgumentException e) {
            throw new SettingsException(e.getMessage());
        }
    }

    /**
     * Returns a setting's range.
     *
     * @param settingName The setting name.
     * @return The range, e.g. "0-100".
     * @throws SettingsException The setting is unknown or could not be read.
     */
    public String getSettingRange(String settingName) throws SettingsException {
        return getSetting(settingName).getRange();
    }

    /**
     * Returns a setting's type.
     *
     * @param settingName The setting name.
     * @return The type, e.g. "integer".
     * @throws SettingsException The setting is unknown or could not be read.
     */
    public String getSettingType(String settingName) throws SettingsException {
        return getSetting(settingName).getType();
    }
}
