package com.zebra.sdk.comm;

/**
 * A connection made of a printing channel and a status channel to the same printer.
 */
public interface MultichannelConnection extends Connection {

    /**
     * Returns the printing (raw) channel.
     *
     * @return the printing channel
     */
    Connection getPrintingChannel();

    /**
     * Returns the status channel.
     *
     * @return the status channel
     */
    StatusConnection getStatusChannel();
}
