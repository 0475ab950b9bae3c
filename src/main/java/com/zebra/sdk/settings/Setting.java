package com.zebra.sdk.settings;

/**
 * One printer setting: its value, type, range and access.
 */
public class Setting {

    private final String value;
    private final String type;
    private final String range;
    private final String access;

    /**
     * Creates a setting description.
     *
     * @param value The current value.
     * @param type The type, e.g. "integer", "string", "enum".
     * @param range The allowed values, e.g. "0-100".
     * @param access The access, e.g. "R", "W", "RW".
     */
    public Setting(String value, String type, String range, String access) {
        this.value = value;
        this.type = type;
        this.range = range;
        this.access = access;
    }

    /**
     * @return The current value.
     */
    public String getValue() {
        return value;
    }

    /**
     * @return The type.
     */
    public String getType() {
        return type;
    }

    /**
     * @return The allowed values.
     */
    public String getRange() {
        return range;
    }

    /**
     * @return The access.
     */
    public String getAccess() {
        return access;
    }
}
