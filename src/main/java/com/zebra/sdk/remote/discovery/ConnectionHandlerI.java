package com.zebra.sdk.remote.discovery;

import java.rmi.Remote;

/**
 * Handler that the remote portal tells about printers connecting to it; passed over RMI.
 */
public interface ConnectionHandlerI extends Remote {
}
