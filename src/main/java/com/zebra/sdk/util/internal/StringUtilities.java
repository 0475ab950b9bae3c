package com.zebra.sdk.util.internal;

/**
 * String helpers.
 */
public class StringUtilities {

    private StringUtilities() {
    }

    /**
     * Pads a value to the given length by repeating a pad string before (or after) it. A value
     * already that long is returned unchanged.
     *
     * @param places The length to reach.
     * @param pad The pad string, e.g. "0".
     * @param value The value to pad.
     * @param padOnRight true to pad after the value, false to pad before it.
     * @return The padded value, e.g. "0000012C" for (8, "0", "12C", false).
     */
    public static String stringPadToPlaces(int places, String pad, String value, boolean padOnRight) {
        StringBuilder padding = new StringBuilder();
        while (value.length() + padding.length() < places) {
            padding.append(pad);
        }
        return padOnRight ? value + padding : padding + value;
    }

    /**
     * Removes the surrounding whitespace (including CR and LF) and then one pair of surrounding
     * double quotes, e.g. {@code "value"\r\n} gives {@code value}.
     *
     * @param value The text, e.g. an SGD reply.
     * @return The text without surrounding whitespace and quotes.
     */
    public static String stripQuotes(String value) {
        String stripped = value.trim();
        if (stripped.length() >= 2 && stripped.startsWith("\"") && stripped.endsWith("\"")) {
            stripped = stripped.substring(1, stripped.length() - 1);
        }
        return stripped;
    }

    /**
     * Repeats a string.
     *
     * @param value The string to repeat.
     * @param count How many times; zero or less gives "".
     * @return The repeated string.
     */
    public static String repeat(String value, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(value);
        }
        return sb.toString();
    }
}
