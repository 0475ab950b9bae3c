package com.zebra.sdk.comm;

/**
 * A connection to the status channel of a printer, which carries settings (SGD and JSON) only.
 */
public interface StatusConnection extends Connection {
}
