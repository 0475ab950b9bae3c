package com.zebra.sdk.printer;

import com.zebra.sdk.settings.AlertCondition;
import com.zebra.sdk.settings.AlertDestination;

/**
 * An alert configured on the printer: which condition is reported, where, and when.
 */
public class PrinterAlert {

    private AlertCondition condition;
    private AlertDestination destination;
    private boolean onSet;
    private boolean onClear;
    private String destinationAddress;
    private int port;
    private boolean quelling;

    /**
     * Creates an alert.
     *
     * @param condition the condition that raises the alert
     * @param destination where the alert is sent
     * @param onSet true to send the alert when the condition sets
     * @param onClear true to send the alert when the condition clears
     * @param destinationAddress the address of the destination (may be empty)
     * @param port the port of the destination (0 if none)
     * @param quelling true to quell repeated alerts
     */
    public PrinterAlert(AlertCondition condition, AlertDestination destination, boolean onSet, boolean onClear,
            String destinationAddress, int port, boolean quelling) {
        this.condition = condition;
        this.destination = destination;
        this.onSet = onSet;
        this.onClear = onClear;
        this.destinationAddress = destinationAddress;
        this.port = port;
        this.quelling = quelling;
    }

    /**
     * @return the condition that raises the alert
     */
    public AlertCondition getCondition() {
        return condition;
    }

    /**
     * @return where the alert is sent
     */
    public AlertDestination getDestination() {
        return destination;
    }

    /**
     * @return true if the alert is sent when the condition sets
     */
    public boolean onSet() {
        return onSet;
    }

    /**
     * @return true if the alert is sent when the condition clears
     */
    public boolean onClear() {
        return onClear;
    }

    /**
     * @return the address of the destination
     */
    public String getDestinationAddress() {
        return destinationAddress;
    }

    /**
     * @return the port of the destination
     */
    public int getPort() {
        return port;
    }

    /**
     * @return true if repeated alerts are quelled
     */
    public boolean isQuelling() {
        return quelling;
    }
}
