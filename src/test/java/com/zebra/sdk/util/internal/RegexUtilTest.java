/*
 * RegexUtil.getMatches returns the whole match followed by every capture group in order, with null
 * for groups that did not take part, and an empty list when the pattern does not match.
 */
package com.zebra.sdk.util.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class RegexUtilTest {

    /**
     * Optional case-insensitive REMOTE: prefix, a host without colons, an optional port of one to
     * five digits, with surrounding whitespace allowed.
     */
    private static final String REMOTE = "^\\s*((?i)REMOTE:)?([^:]+)(:([\\d]{1,5}))?\\s*$";

    @Test
    public void groupsAreIndexedAndUnmatchedGroupsAreNull() {
        List<String> m = RegexUtil.getMatches(REMOTE, " remote:ABC123:1099 ");
        // Five entries: group 0 plus the pattern's four groups.
        assertEquals(5, m.size());
        assertEquals(" remote:ABC123:1099 ", m.get(0));
        assertEquals("ABC123", m.get(2));
        assertEquals("1099", m.get(4));

        m = RegexUtil.getMatches(REMOTE, "ABC123");
        assertEquals("ABC123", m.get(2));
        assertNull(m.get(1));
        assertNull(m.get(4));
    }

    @Test
    public void noMatchGivesEmptyList() {
        // Extra colons cannot be matched by the colon-free host part, and a six-digit port exceeds
        // the five-digit limit.
        assertTrue(RegexUtil.getMatches(REMOTE, "REMOTE:a:b:c").isEmpty());
        assertTrue(RegexUtil.getMatches(REMOTE, "ABC:123456").isEmpty());
    }
}
