package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.settings.internal.SgdValidator;
import com.zebra.sdk.util.internal.SGDUtilities;
import com.zebra.sdk.util.internal.StringUtilities;

/**
 * Set-Get-Do commands over an open connection: {@code ! U1 getvar "name"},
 * {@code ! U1 setvar "name" "value"} and {@code ! U1 do "name" "value"}.
 */
public class SGD {

    private SGD() {
    }

    /**
     * Reads a setting. The reply is awaited with the connection's own timeouts.
     *
     * @param settingName the setting, e.g. "appl.name"
     * @param printerConnection an open connection
     * @return the value without its quotes ("?" for a setting the printer does not know)
     * @throws ConnectionException if the printer cannot be reached
     */
    public static String GET(String settingName, Connection printerConnection) throws ConnectionException {
        byte[] response = printerConnection.sendAndWaitForValidResponse(SGDUtilities.decorateWithGetCommand(settingName).getBytes(),
                printerConnection.getMaxTimeoutForRead(), printerConnection.getTimeToWaitForMoreData(), new SgdValidator());
        return StringUtilities.stripQuotes(new String(response));
    }

    /**
     * Changes a setting. The printer gives no reply.
     *
     * @param settingName the setting
     * @param settingValue the new value
     * @param printerConnection an open connection
     * @throws ConnectionException if the printer cannot be reached
     */
    public static void SET(String settingName, String settingValue, Connection printerConnection) throws ConnectionException {
        printerConnection.write(("! U1 setvar \"" + settingName + "\" \"" + settingValue + "\"\r\n").getBytes());
    }

    /**
     * Runs an action. Waits with the connection's own timeouts for a reply; an action without
     * reply gives an empty string.
     *
     * @param settingName the action, e.g. "device.reset"
     * @param settingValue its argument (may be empty)
     * @param printerConnection an open connection
     * @return the reply without its quotes, or "" if there was none
     * @throws ConnectionException if the printer cannot be reached
     */
    public static String DO(String settingName, String settingValue, Connection printerConnection) throws ConnectionException {
        byte[] response = printerConnection.sendAndWaitForResponse(("! U1 do \"" + settingName + "\" \"" + settingValue + "\"\r\n").getBytes(),
                printerConnection.getMaxTimeoutForRead(), printerConnection.getTimeToWaitForMoreData());
        return StringUtilities.stripQuotes(new String(response));
    }
}
