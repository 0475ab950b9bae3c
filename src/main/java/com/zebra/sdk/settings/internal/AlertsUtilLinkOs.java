package com.zebra.sdk.settings.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.settings.AlertCondition;
import com.zebra.sdk.settings.AlertDestination;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and configures the alerts of a Link-OS printer. The printer lists them in
 * {@code alerts.configured}, separated by {@code |}, each as
 * {@code CONDITION,DESTINATION,on set Y|N,on clear Y|N,address,port,quelling Y|N}; a condition is
 * named with spaces for underscores ({@code PAPER OUT}), a destination with hyphens ({@code HTTP-POST}).
 */
public class AlertsUtilLinkOs {

    private final ZebraPrinterLinkOs printer;

    /**
     * Creates the alert helper for a printer.
     *
     * @param printer The printer whose alerts are handled.
     */
    public AlertsUtilLinkOs(ZebraPrinterLinkOs printer) {
        this.printer = printer;
    }

    /**
     * Returns the alerts configured on the printer.
     *
     * @return The configured alerts.
     * @throws ZebraIllegalArgumentException The printer's reply could not be parsed.
     * @throws ConnectionException There was a problem communicating with the printer.
     */
    public List<PrinterAlert> getAlerts() throws ZebraIllegalArgumentException, ConnectionException {
        List<PrinterAlert> alerts = new ArrayList<PrinterAlert>();
        String configured = SGD.GET("alerts.configured", settingsConnection());
        if (configured.length() == 0) {
            return alerts;
        }
        for (String entry : configured.split("\\|")) {
            String[] fields = entry.split(",", -1);
            try {
                if (fields.length != 7) {
                    throw new IllegalArgumentException();
                }
                alerts.add(new PrinterAlert(AlertCondition.valueOf(fields[0].replace(' ', '_')), AlertDestination.valueOf(fields[1].replace('-', '_')),
                        flag(fields[2]), flag(fields[3]), fields[4], Integer.parseInt(fields[5]), flag(fields[6])));
            } catch (IllegalArgumentException e) {
                throw new ZebraIllegalArgumentException("Malformed alert: " + entry);
            }
        }
        return alerts;
    }

    private static boolean flag(String text) {
        if (!"Y".equals(text) && !"N".equals(text)) {
            throw new IllegalArgumentException(text);
        }
        return "Y".equals(text);
    }

    private Connection settingsConnection() {
        return ConnectionUtil.selectConnection(printer.getConnection());
    }

    /**
     * Configures the given alerts on the printer.
     *
     * @param alerts The alerts to configure.
     * @throws ConnectionException There was a problem communicating with the printer.
     */
    public void setAlerts(List<PrinterAlert> alerts) throws ConnectionException {
        for (PrinterAlert alert : alerts) {
            String key = alert.getCondition().name().replace('_', ' ') + "," + alert.getDestination().name().replace('_', '-');
            if (alert.onSet() || alert.onClear()) {
                SGD.SET("alerts.add", key + "," + yesNo(alert.onSet()) + "," + yesNo(alert.onClear()) + "," + alert.getDestinationAddress() + ","
                        + alert.getPort() + "," + yesNo(alert.isQuelling()), settingsConnection());
            } else {
                SGD.SET("alerts.del", key, settingsConnection());
            }
        }
    }

    private static String yesNo(boolean flag) {
        return flag ? "Y" : "N";
    }

    /**
     * Removes every alert configured on the printer.
     *
     * @throws ConnectionException There was a problem communicating with the printer.
     */
    public void removeAllAlerts() throws ConnectionException {
        SGD.SET("alerts.configured", "", settingsConnection());
    }
}
