package com.zebra.sdk.settings.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import java.util.List;

/**
 * Reads and configures the alerts of a Link-OS printer.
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
        throw new UnsupportedOperationException();
    }

    /**
     * Configures the given alerts on the printer.
     *
     * @param alerts The alerts to configure.
     * @throws ConnectionException There was a problem communicating with the printer.
     */
    public void setAlerts(List<PrinterAlert> alerts) throws ConnectionException {
        throw new UnsupportedOperationException();
    }

    /**
     * Removes every alert configured on the printer.
     *
     * @throws ConnectionException There was a problem communicating with the printer.
     */
    public void removeAllAlerts() throws ConnectionException {
        throw new UnsupportedOperationException();
    }
}
