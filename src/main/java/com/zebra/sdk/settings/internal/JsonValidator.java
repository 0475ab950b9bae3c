package com.zebra.sdk.settings.internal;

import com.zebra.sdk.comm.internal.ResponseValidator;

/**
 * Decides when a JSON reply has been received completely: its braces, counted outside strings,
 * must balance and the data must parse as a JSON object.
 */
public class JsonValidator implements ResponseValidator {

    /**
     * Tells whether the reply is complete.
     *
     * @param response The bytes received so far.
     * @return true if the reply is a complete JSON object.
     */
    @Override
    public boolean isResponseComplete(byte[] response) {
        int depth = 0;
        boolean seenBrace = false;
        boolean inString = false;
        boolean escaped = false;
        for (byte b : response) {
            if (inString) {
                if (escaped) {
                    escaped = false;
                } else if (b == '\\') {
                    escaped = true;
                } else if (b == '"') {
                    inString = false;
                }
            } else if (b == '"') {
                inString = true;
            } else if (b == '{') {
                depth++;
                seenBrace = true;
            } else if (b == '}') {
                depth--;
            }
        }
        return seenBrace && depth == 0 && !inString && JsonHelper.isValidJson(response);
    }
}
