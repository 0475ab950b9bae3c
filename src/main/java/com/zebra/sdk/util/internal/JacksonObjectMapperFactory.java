package com.zebra.sdk.util.internal;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Gives the ObjectMapper shared by the SDK.
 */
public class JacksonObjectMapperFactory {

    private static final ObjectMapper INSTANCE = new ObjectMapper();

    private JacksonObjectMapperFactory() {
    }

    /**
     * Returns the shared ObjectMapper.
     *
     * @return The shared instance.
     */
    public static ObjectMapper getInstance() {
        return INSTANCE;
    }
}
