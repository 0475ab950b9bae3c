package com.zebra.sdk.comm.internal;

/**
 * Tells when the bytes read so far are a complete reply.
 */
public interface ResponseValidator {

    /**
     * Tells whether the response is complete.
     *
     * @param response the bytes read so far
     * @return true if no more bytes need to be read
     */
    boolean isResponseComplete(byte[] response);
}
