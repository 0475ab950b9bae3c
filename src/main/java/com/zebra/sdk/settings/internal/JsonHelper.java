package com.zebra.sdk.settings.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds and parses the JSON form of setting requests: a query {@code {}{"a":null,"b":null}},
 * a set command {@code {}{"a":"v"}} and the reply {@code {"a":"va","b":null}}.
 */
public class JsonHelper {

    private static final String JSON_COMMAND_PREFIX = "{}";

    private static final String CHARSET = "UTF-8";

    private JsonHelper() {
    }

    /**
     * Builds a query for the current values of the given settings.
     *
     * @param names The setting names.
     * @return The request bytes, e.g. {@code {}{"a":null,"b":null}}.
     * @throws ZebraIllegalArgumentException The request could not be built.
     */
    public static byte[] buildQuery(List<String> names) throws ZebraIllegalArgumentException {
        ObjectNode request = JacksonObjectMapperFactory.getInstance().createObjectNode();
        for (String name : names) {
            request.putNull(name);
        }
        return toCommand(request);
    }

    /**
     * Builds a command that sets the given settings (or runs the given actions).
     *
     * @param settings The setting names mapped to their new values.
     * @return The request bytes, e.g. {@code {}{"a":"v"}}.
     * @throws ZebraIllegalArgumentException The request could not be built.
     */
    public static byte[] buildSetCommand(Map<String, String> settings) throws ZebraIllegalArgumentException {
        ObjectNode request = JacksonObjectMapperFactory.getInstance().createObjectNode();
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            request.put(entry.getKey(), entry.getValue());
        }
        return toCommand(request);
    }

    private static byte[] toCommand(ObjectNode request) throws ZebraIllegalArgumentException {
        try {
            // The shared mapper may have indenting enabled by another user; the wire form has none.
            String json = JacksonObjectMapperFactory.getInstance().writer().without(SerializationFeature.INDENT_OUTPUT).writeValueAsString(request);
            return (JSON_COMMAND_PREFIX + json).getBytes(CHARSET);
        } catch (JsonProcessingException e) {
            throw new ZebraIllegalArgumentException(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            throw new ZebraIllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Parses a reply to a query or set command. A JSON null (an unknown setting) becomes null,
     * a string or number its text, and a nested object or array its JSON text.
     *
     * @param response The reply bytes, e.g. {@code {"a":"va","b":null}}.
     * @return The setting names mapped to their values.
     * @throws ZebraIllegalArgumentException The reply is not a JSON object.
     */
    public static Map<String, String> parseGetResponse(byte[] response) throws ZebraIllegalArgumentException {
        JsonNode root = readObject(response);
        if (root == null) {
            throw new ZebraIllegalArgumentException("Invalid JSON response: " + new String(response));
        }
        Map<String, String> values = new HashMap<String, String>();
        Iterator<Map.Entry<String, JsonNode>> fields = root.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            JsonNode value = field.getValue();
            if (value.isNull()) {
                values.put(field.getKey(), null);
            } else if (value.isValueNode()) {
                values.put(field.getKey(), value.asText());
            } else {
                values.put(field.getKey(), value.toString());
            }
        }
        return values;
    }

    /**
     * Tells whether the data is a JSON object.
     *
     * @param data The data to check.
     * @return true if the data parses as a JSON object.
     */
    public static boolean isValidJson(byte[] data) {
        return readObject(data) != null;
    }

    private static JsonNode readObject(byte[] data) {
        try {
            JsonNode root = JacksonObjectMapperFactory.getInstance().readTree(data);
            return (root != null && root.isObject()) ? root : null;
        } catch (IOException e) {
            return null;
        }
    }
}
