package com.zebra.sdk.settings.internal;

import com.zebra.sdk.comm.internal.ResponseValidator;

/**
 * Decides when an SGD reply such as {@code "value"} has been received completely: it must hold
 * at least two double quotes and an even number of them.
 */
public class SgdValidator implements ResponseValidator {

    /**
     * Tells whether the reply is complete.
     *
     * @param response The bytes received so far.
     * @return true if the reply holds at least two double quotes and an even number of them.
     */
    @Override
    public boolean isResponseComplete(byte[] response) {
        int quotes = 0;
        for (byte b : response) {
            if (b == '"') {
                quotes++;
            }
        }
        return quotes >= 2 && quotes % 2 == 0;
    }
}
