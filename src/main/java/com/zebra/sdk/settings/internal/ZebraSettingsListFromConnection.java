package com.zebra.sdk.settings.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The settings of a Link-OS printer, read from and written to it over its connection with the
 * JSON form of the setting requests.
 */
public class ZebraSettingsListFromConnection {

    private Connection connection;

    /**
     * Creates the settings list for a printer connection.
     *
     * @param connection The connection to the printer.
     */
    public ZebraSettingsListFromConnection(Connection connection) {
        this.connection = connection;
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
        throw new UnsupportedOperationException();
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
        Connection selectedConnection = ConnectionUtil.selectConnection(connection);
        byte[] response = selectedConnection.sendAndWaitForValidResponse(JsonHelper.buildQuery(settingNames),
                selectedConnection.getMaxTimeoutForRead(), selectedConnection.getTimeToWaitForMoreData(), new JsonValidator());
        return JsonHelper.parseGetResponse(response);
    }

    /**
     * Returns the current values of all settings.
     *
     * @return The setting names mapped to their values.
     * @throws SettingsException The settings could not be read.
     */
    public Map<String, String> getAllSettingValues() throws SettingsException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns all settings with their value, type, range and access.
     *
     * @return The setting names mapped to their descriptions.
     * @throws SettingsException The settings could not be read.
     */
    public Map<String, Setting> getAllSettings() throws SettingsException {
        throw new UnsupportedOperationException();
    }

    /**
     * Tells whether a setting can only be read.
     *
     * @param settingName The setting name.
     * @return true if the setting is read only.
     * @throws SettingsException The setting is unknown or could not be read.
     */
    public boolean isSettingReadOnly(String settingName) throws SettingsException {
        throw new UnsupportedOperationException();
    }

    /**
     * Tells whether a setting can only be written.
     *
     * @param settingName The setting name.
     * @return true if the setting is write only.
     * @throws SettingsException The setting is unknown or could not be read.
     */
    public boolean isSettingWriteOnly(String settingName) throws SettingsException {
        throw new UnsupportedOperationException();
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
        throw new UnsupportedOperationException();
    }

    /**
     * Sets a setting on the printer.
     *
     * @param settingName The setting name.
     * @param value The new value.
     * @throws SettingsException The setting could not be set.
     */
    public void setSetting(String settingName, String value) throws SettingsException {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets several settings on the printer.
     *
     * @param settingValues The setting names mapped to their new values.
     * @throws SettingsException A setting could not be set.
     */
    public void setSettings(Map<String, String> settingValues) throws SettingsException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a setting's range.
     *
     * @param settingName The setting name.
     * @return The range, e.g. "0-100".
     * @throws SettingsException The setting is unknown or could not be read.
     */
    public String getSettingRange(String settingName) throws SettingsException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a setting's type.
     *
     * @param settingName The setting name.
     * @return The type, e.g. "integer".
     * @throws SettingsException The setting is unknown or could not be read.
     */
    public String getSettingType(String settingName) throws SettingsException {
        throw new UnsupportedOperationException();
    }
}
