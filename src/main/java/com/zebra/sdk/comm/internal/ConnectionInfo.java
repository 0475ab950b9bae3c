package com.zebra.sdk.comm.internal;

/**
 * A connection string as handed to the connection classes by the connection builder, with the default
 * read timeouts.
 */
public class ConnectionInfo {

    private final String myData;

    private final int maxTimeoutForRead;

    private final int timeToWaitForMoreData;

    /**
     * Wraps a connection string, with a 5000 ms read timeout and a 500 ms wait for more data.
     *
     * @param connectionString the connection string
     */
    public ConnectionInfo(String connectionString) {
        this.myData = connectionString;
        this.maxTimeoutForRead = 5000;
        this.timeToWaitForMoreData = 500;
    }

    /**
     * Returns the connection string.
     *
     * @return the connection string
     * @throws NotMyConnectionDataException never here; declared for the connection classes
     */
    public String getMyData() throws NotMyConnectionDataException {
        return myData;
    }

    /**
     * Returns the default time, in milliseconds, to wait for the first byte of a reply.
     *
     * @return the read timeout
     */
    public int getMaxTimeoutForRead() {
        return maxTimeoutForRead;
    }

    /**
     * Returns the default time, in milliseconds, to wait for more data.
     *
     * @return the time to wait for more data
     */
    public int getTimeToWaitForMoreData() {
        return timeToWaitForMoreData;
    }
}
