package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.SettingsValues;

import java.util.Map;

/**
 * Sets settings on the printer and reads back the values it now holds.
 */
public class SettingsUpdaterOperation {

    private Connection connection;
    private Map<String, String> settings;
    private PrinterLanguage language;

    /**
     * @param connection an open connection to the printer
     * @param settings the settings to set, by name
     * @param language the printer's language
     */
    public SettingsUpdaterOperation(Connection connection, Map<String, String> settings, PrinterLanguage language) {
        this.connection = connection;
        this.settings = settings;
        this.language = language;
    }

    /**
     * Runs the operation: a setvar for each setting, then each read back.
     *
     * @return the values the printer now holds, by name (null for a setting it does not know)
     * @throws SettingsException if a setting is not valid
     * @throws ConnectionException if the printer cannot be reached
     */
    public Map<String, String> process() throws SettingsException, ConnectionException {
        try {
            return new SettingsValues().setValues(settings, connection, language, null);
        } catch (ZebraIllegalArgumentException e) {
            throw new SettingsException(e.getMessage());
        }
    }
}
