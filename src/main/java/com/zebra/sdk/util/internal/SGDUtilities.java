/*
 * Holds SGD setting names as constants, plus JSON command strings built from some of them, and
 * wraps any setting name in a getvar command string.
 */
package com.zebra.sdk.util.internal;

public class SGDUtilities {

    public static final String APPL_NAME                   = "appl.name";
    public static final String HOST_STATUS                 = "device.host_status";
    public static final String DISCOVERY_NAME    = "ip.discovery_packet";
    public static final String DEVICE_LANGUAGES            = "device.languages";

    public static final String DEVICE_RESET                = "device.reset";
    /**
     * Each *_JSON constant is an empty object "{}" followed by a one-key object that maps the
     * setting to its value; here the value is empty, giving {}{"device.reset":""}.
     */
    public static final String PRINTER_RESET_JSON          = "{}" + "{\"" + DEVICE_RESET + "\":\"\"}";
    public static final String NETWORK_RESET               = "device.prompted_network_reset";
    public static final String NETWORK_RESET_JSON          = "{}" + "{\"" + NETWORK_RESET + "\":\"y\"}";

    // Default Printer/Reset
    public static final String PRINTER_DEFAULT             = "ezpl.restore_defaults";
    /**
     * Same form, with "reload printer" as the value, giving {}{"ezpl.restore_defaults":"reload
     * printer"}.
     */
    public static final String PRINTER_DEFAULT_JSON        = "{}" + "{\"" + PRINTER_DEFAULT + "\":\"reload printer\"}";
    public static final String NETWORK_DEFAULT             = "device.prompted_default_network";
    public static final String NETWORK_DEFAULT_JSON        = "{}" + "{\"" + NETWORK_DEFAULT + "\":\"y\"}";

    public static final String CALIBRATE_PRINTER         = "zpl.calibrate";
    public static final String CALIBRATE_PRINTER_JSON      = "{}" + "{\"" + CALIBRATE_PRINTER + "\":\"\"}";
    /**
     * Utility method to wrap an SGD variable name in a getvar command.
     *
     * Converts: {@code <SGDVar>} to {@code ! U1 getvar "<SGDVar>"<CR><LF>}
     * @param settingName
     * @return the getvar command for the variable
     */
    public static String decorateWithGetCommand(String settingName) {
        // For "appl.name" this returns ! U1 getvar "appl.name" followed by CR LF; a null name is
        // concatenated as the text "null".
        return "! U1 getvar \"" + settingName + "\"\r\n";
    }
}
