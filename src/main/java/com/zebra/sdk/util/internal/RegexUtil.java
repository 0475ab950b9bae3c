package com.zebra.sdk.util.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression helpers.
 */
public class RegexUtil {

    private RegexUtil() {
    }

    /**
     * Finds the first match of a regular expression and returns all its groups.
     *
     * @param regex The regular expression.
     * @param input The text to search.
     * @return An empty list if nothing matches; otherwise index 0 holds the whole match and index
     *         i capture group i (null for a group that took no part in the match).
     */
    public static List<String> getMatches(String regex, String input) {
        List<String> matches = new ArrayList<String>();
        Matcher matcher = Pattern.compile(regex).matcher(input);
        if (matcher.find()) {
            for (int i = 0; i <= matcher.groupCount(); i++) {
                matches.add(matcher.group(i));
            }
        }
        return matches;
    }
}
