package com.zebra.sdk.settings;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.operations.internal.SendJsonOperation;
import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for fetching the available ranges of a given setting, such as 1-2 or 10,20,30,40.
 * This class sends a JSON request to the printer in order to get ranges. The minimum version of LinkOS to use this call is 3.2.
 */
public class SettingsRanges {

    /**
     * Only static methods are offered, so no instance is ever needed.
     */
    private SettingsRanges() {
    }

    /**
     * Retrieves a map of settings and their ranges returned as a string.
     *
     * @param settings        The settings to get.
     * @param connection      A connection instance.
     * @param printerLanguage PrinterLanguage instance to determine if the printer is in ZPL or CPCL.
     * @param linkOsInfo      The LinkOsInformation object for the printer.
     * @return A map with the setting and the ranges.
     * @throws ConnectionException   There was an unknown error with the connection
     * @throws JsonParseException    Json parsing error.
     * @throws JsonMappingException  Json parsing error.
     * @throws IOException          A problem occurred reading from the connection.
     * @throws IllegalStateException The printer runs a LinkOS version less than 3.2.
     */
    public static Map<String, String> getRanges(List<String> settings, Connection connection,PrinterLanguage printerLanguage, LinkOsInformation linkOsInfo) throws IllegalStateException, ConnectionException, JsonParseException, JsonMappingException, IOException {

        // linkOsInfo must not be null. Any 2.x is rejected, as are 3.0 and 3.1; 3.2 and every
        // later major version pass.
        if (linkOsInfo.getMajor() < 3 || (linkOsInfo.getMajor() == 3 && linkOsInfo.getMinor() < 2)) {
            throw new IllegalStateException("Not supported for LinkOS versions less than 3.2");
        }

        // Builds a comma-separated list of quoted names, for example ["a", "b"] gives "a","b". An
        // empty list leaves the string empty, which produces an empty name array.
        String names = "";
        for (String name : settings) {
            names += "\"" + name + "\"" + ",";
        }

        // Drops the trailing comma left by the loop.
        if (names.length() > 0) {
            names = names.substring(0, names.length() - 1);
        }

        String query = "{}{'get':{ 'field': ['range'], 'name': [%s] }}";
        // Quotes are swapped before the names are inserted, so single quotes inside a setting name
        // are kept as they are. For ["a"] the query becomes {}{"get":{ "field": ["range"], "name":
        // ["a"] }}.
        query = query.replace("'", "\"");
        query = String.format(query, names);

        SendJsonOperation sendJsonOperation = new SendJsonOperation(connection, printerLanguage, query);
        String response = sendJsonOperation.execute();
        return SettingsRanges.parseJsonForRanges(response);
    }

    /**
     * Holder for the range of a single setting, filled in by Jackson when the JSON response is deserialized.
     */
    @JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY,getterVisibility=JsonAutoDetect.Visibility.ANY,setterVisibility=JsonAutoDetect.Visibility.ANY)
    private static class Range {

        /**
         * The field name has to match the "range" key in each setting's object for Jackson to bind
         * it.
         */
        String range;

        /**
         * Constructor to use when deserializing the response from a get range command.
         *
         * @param range the range to set.
         */
        public Range(String range) {
            this.range = range;
        }

        /*
         * Default constructor. Needed because the Range Class is used as
         * an inner class by Jackson
         */
        public Range(){
            this.range = null;
        }

        public String getRange() {
            return range;
        }

        public void setRange(String range) {
            this.range = range;
        }
    }

    public static Map<String, String> parseJsonForRanges(String input) throws IOException, JsonParseException, JsonMappingException {
        // The TypeReference keeps the generic Map<String, Range> type for Jackson, which a plain
        // class literal would lose.
        TypeReference<Map<String, Range>> typeRef = new TypeReference<Map<String, Range>>() {};
        // Each top-level key is a setting name. For example {"a":{"range":"1-2"}} yields a ->
        // "1-2".
        Map<String, Range> map = JacksonObjectMapperFactory.getInstance().readValue(input, typeRef);
        Map<String, String> rangeMap = new HashMap<String, String>();

        Set<String> keys = map.keySet();
        for (String key : keys) {
            Range range = map.get(key);
            // A setting whose JSON value is null keeps its key, mapped to null.
            if (range != null) {
                rangeMap.put(key, range.getRange());
            } else {
                rangeMap.put(key, null);
            }
        }

        return rangeMap;
    }
}
