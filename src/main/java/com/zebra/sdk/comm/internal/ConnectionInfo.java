package com.zebra.sdk.comm.internal;

/**
 * A connection string as handed to the connection classes by the connection builder, with the default
 * read timeouts.
 */
public class ConnectionInfo {

    /**
     * The default time, in milliseconds, to wait for the first byte of a reply.
     */
    public static final int DEFAULT_MAX_TIMEOUT_FOR_READ = 5000;

    /**
     * The default time, in milliseconds, to wait for more data.
     */
    public static final int DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA = 500;

    private final String myData;

    /**
     * Wraps a connection string, with a 5000 ms read timeout and a 500 ms wait for more data.
     *
     * @param connectionString the connection string
     */
    public ConnectionInfo(String connectionString) {
        this.myData = connectionString;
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
        return DEFAULT_MAX_TIMEOUT_FOR_READ;
    }

    /**
     * Returns the default time, in milliseconds, to wait for more data.
     *
     * @return the time to wait for more data
     */
    public int getTimeToWaitForMoreData() {
        return DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA;
    }
}
