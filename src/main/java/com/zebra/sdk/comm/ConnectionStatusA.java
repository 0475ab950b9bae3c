package com.zebra.sdk.comm;

/**
 * Base class of status connections, which carry settings (SGD and JSON) only.
 */
public abstract class ConnectionStatusA extends ConnectionA implements StatusConnection {

    /**
     * Creates a status connection that is not open.
     */
    protected ConnectionStatusA() {
    }

    /**
     * A status connection cannot be reestablished.
     *
     * @param thresholdTime unused
     * @return never
     * @throws ConnectionException always
     */
    public ConnectionReestablisher getConnectionReestablisher(long thresholdTime) throws ConnectionException {
        throw new ConnectionException("A status connection cannot be reestablished");
    }
}
