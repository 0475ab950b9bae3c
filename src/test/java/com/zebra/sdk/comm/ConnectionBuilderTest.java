/*
 * Tests that ConnectionBuilder.build maps connection strings to connection types. Each test feeds
 * strings in and checks the built class, its address and ports, and the text it prints back. TCP
 * strings get the default ports 9100 and 9200. Remote strings get the default port 11995. Strings
 * no type accepts must fail with one fixed message.
 */
package com.zebra.sdk.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zebra.sdk.remote.comm.MultichannelRemoteConnection;
import com.zebra.sdk.remote.comm.RemoteConnection;
import com.zebra.sdk.remote.comm.RemoteStatusConnection;

import org.junit.Test;

public class ConnectionBuilderTest {

    /**
     * Builds the string, checks the exact class (assertSame on Class objects, so a subclass
     * fails), then casts and checks the address and port. It returns the connection so callers can
     * check more, such as toString.
     */
    private static TcpConnection tcp(String connectionString, Class<?> expectedClass, String address, int port) throws ConnectionException {
        Connection c = ConnectionBuilder.build(connectionString);
        assertSame(connectionString, expectedClass, c.getClass());
        TcpConnection t = (TcpConnection) c;
        assertEquals(address, t.getAddress());
        assertEquals(port, t.getPort());
        return t;
    }

    @Test
    public void tcpStringsBuildTheRightTypeAddressAndPorts() throws ConnectionException {
        // Surrounding spaces are dropped, and a bare address gets the TCP prefix and port 9100
        // when printed back.
        assertEquals("TCP:127.0.0.1:9100", tcp(" 127.0.0.1 ", TcpConnection.class, "127.0.0.1", 9100).toString());
        tcp("printer-1.example:6101", TcpConnection.class, "printer-1.example", 6101);
        tcp("tcp:10.0.0.5", TcpConnection.class, "10.0.0.5", 9100);
        tcp("TCP:10.0.0.5:9101", TcpConnection.class, "10.0.0.5", 9101);
        // A status channel with no port uses 9200, not 9100.
        tcp("tcp_status:10.0.0.5", TcpStatusConnection.class, "10.0.0.5", 9200);
        tcp("TCP_STATUS:10.0.0.5:6102", TcpStatusConnection.class, "10.0.0.5", 6102);

        // With no ports given, the multichannel connection pairs 9100 for printing with 9200 for
        // status. With two ports, the first goes to printing and the second to status.
        MultichannelTcpConnection m = (MultichannelTcpConnection) ConnectionBuilder.build("TCP_MULTI:10.0.0.5");
        assertEquals(9100, m.getPrintingChannel().getPort());
        assertEquals(9200, m.getStatusChannel().getPort());
        m = (MultichannelTcpConnection) ConnectionBuilder.build("tcp_multi:host:1234:5678");
        assertEquals("host", m.getPrintingChannel().getAddress());
        assertEquals(1234, m.getPrintingChannel().getPort());
        assertEquals(5678, m.getStatusChannel().getPort());
        assertEquals("TCP_MULTI:host:1234:5678", m.toString());

        // Not a TCP string although it looks like host:port
        assertTrue(ConnectionBuilder.build("REMOTE:12345") instanceof RemoteConnection);
    }

    @Test
    public void stringsNoTypeUnderstandsAreRefused() {
        // On Windows the two USB strings are left out of the refused list, so the test expects
        // them to fail only on other systems.
        boolean windows = System.getProperty("os.name").toLowerCase().contains("windows");
        String[] refused = windows ? new String[] {"a:b:c", "TCP:host:port"}
                : new String[] {"USB:x", "USB_DIRECT:name x", "a:b:c", "TCP:host:port"};
        for (String s : refused) {
            try {
                Connection c = ConnectionBuilder.build(s);
                fail(s + " built " + c.getClass().getSimpleName());
            } catch (ConnectionException e) {
                // The message quotes the input exactly as given, so the expected text is built
                // from s.
                assertEquals("No connection type understands \"" + s + "\"", e.getMessage());
            }
        }
    }

    @Test
    public void remoteStringsBuildTheRemoteTypesAndPrintBack() throws ConnectionException {
        String[][] cases = {
            {"remote:ID", "RemoteConnection", "REMOTE:ID:11995"},
            {"REMOTE:ID:123", "RemoteConnection", "REMOTE:ID:123"},
            {"not a printer", "RemoteConnection", "REMOTE:not a printer:11995"},
            {"REMOTE_STATUS:ID:123", "RemoteStatusConnection", "REMOTE_STATUS:ID:123"},
            {"REMOTE_MULTI:ID", "MultichannelRemoteConnection", "REMOTE_MULTI:ID:11995"}};
        for (String[] c : cases) {
            Connection built = ConnectionBuilder.build(c[0]);
            assertEquals(c[0], c[1], built.getClass().getSimpleName());
            assertEquals(c[2], built.toString());
            // Rebuilding from the printed form must print the same text again, so toString
            // round-trips through build.
            assertEquals(c[2], ConnectionBuilder.build(c[2]).toString());
        }
        MultichannelRemoteConnection multi = (MultichannelRemoteConnection) ConnectionBuilder.build("remote_multi:ID:77");
        assertEquals(77, ((RemoteStatusConnection) multi.getStatusChannel()).getRmiServerPort());
    }
}
