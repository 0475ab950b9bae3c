package com.zebra.sdk.remote.comm;

import java.rmi.Remote;

/**
 * Monitor that the remote portal sends a printer's alerts to; passed over RMI.
 */
public interface AlertMonitorI extends Remote {
}
