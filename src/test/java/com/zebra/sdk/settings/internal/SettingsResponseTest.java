/*
 * The SGD and JSON reply-completeness checks and JsonHelper's request building and reply parsing,
 * exercised on byte arrays alone with no connection.
 */
package com.zebra.sdk.settings.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import com.zebra.sdk.device.ZebraIllegalArgumentException;

public class SettingsResponseTest {

    @Test
    public void sgdReplyIsCompleteWithAnEvenNumberOfQuotes() {
        // Complete means non-empty with an even number of quotes: zero bytes, one quote and three
        // quotes are all incomplete.
        SgdValidator v = new SgdValidator();
        assertFalse(v.isResponseComplete(new byte[0]));
        assertFalse(v.isResponseComplete("\"V85.2".getBytes()));
        assertTrue(v.isResponseComplete("\"V85.20.19Z\"".getBytes()));
        assertTrue(v.isResponseComplete("\"\"".getBytes()));
        assertFalse(v.isResponseComplete("\"a\" \"b".getBytes()));
    }

    @Test
    public void jsonReplyIsCompleteWhenBracesBalanceOutsideStrings() {
        // Braces are counted only outside strings, and an escaped quote does not end a string. A
        // bare string reply is never complete, while CRLF after a closed object still is.
        JsonValidator v = new JsonValidator();
        assertFalse(v.isResponseComplete("{\"a\":\"}".getBytes()));
        assertFalse(v.isResponseComplete("{\"a\":{\"b\":1}".getBytes()));
        assertFalse(v.isResponseComplete("{\"a\":\"x\\\"}\"".getBytes()));
        assertFalse(v.isResponseComplete("\"?\"".getBytes()));
        assertTrue(v.isResponseComplete("{\"a\":\"{x\\\"}\",\"b\":{\"c\":null}}\r\n".getBytes()));
    }

    @Test
    public void jsonRequestsAndRepliesRoundTrip() throws ZebraIllegalArgumentException {
        // A query is the {} prefix followed by an object mapping each name to null.
        assertEquals("{}{\"a\":null,\"b\":null}", new String(JsonHelper.buildQuery(Arrays.asList("a", "b"))));

        Map<String, String> set = new LinkedHashMap<String, String>();
        set.put("device.friendly_name", "say \"hi\"");
        set.put("odometer.headclean", "12");
        // Dropping the two-character prefix leaves plain JSON that parses back to the same map,
        // escaped quotes included.
        String command = new String(JsonHelper.buildSetCommand(set));
        assertTrue(command.startsWith("{}{"));
        assertEquals(set, JsonHelper.parseGetResponse(command.substring(2).getBytes()));

        // A null value stays as a key with null, a number comes back as text, and a nested object
        // as its JSON text.
        Map<String, String> reply = JsonHelper.parseGetResponse("{\"a\":null,\"n\":5,\"o\":{\"x\":1}}".getBytes());
        assertTrue(reply.containsKey("a"));
        assertNull(reply.get("a"));
        assertEquals("5", reply.get("n"));
        assertEquals("{\"x\":1}", reply.get("o"));
    }

    @Test(expected = ZebraIllegalArgumentException.class)
    public void replyThatIsNotAnObjectIsRejected() throws ZebraIllegalArgumentException {
        JsonHelper.parseGetResponse("\"?\"".getBytes());
    }
}
