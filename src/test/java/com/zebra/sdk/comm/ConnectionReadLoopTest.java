package com.zebra.sdk.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zebra.sdk.comm.internal.ResponseValidator;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConnectionReadLoopTest {

    private ServerSocket server;
    private Socket peer;
    private Connection connection;

    @Before
    public void connect() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        connection = ConnectionBuilder.build("TCP:127.0.0.1:" + server.getLocalPort());
        connection.open();
        peer = server.accept();
    }

    @After
    public void disconnect() throws Exception {
        connection.close();
        peer.close();
        server.close();
    }

    /** The peer answers with the given parts, pausing pauseMs before each. */
    private void answer(final long pauseMs, final String... parts) {
        new Thread() {
            public void run() {
                try {
                    OutputStream out = peer.getOutputStream();
                    for (String part : parts) {
                        Thread.sleep(pauseMs);
                        out.write(part.getBytes());
                        out.flush();
                    }
                } catch (Exception e) {
                    // the test fails on the reply it gets
                }
            }
        }.start();
    }

    @Test
    public void readLoopHonoursTimeoutsAndValidator() throws Exception {
        // No reply: empty after about maxTimeoutForRead
        long start = System.currentTimeMillis();
        assertEquals(0, connection.sendAndWaitForResponse("ping".getBytes(), 400, 100).length);
        long elapsed = System.currentTimeMillis() - start;
        assertTrue("waited " + elapsed, elapsed >= 400 && elapsed < 1500);
        byte[] sent = new byte[4];
        assertEquals(4, peer.getInputStream().read(sent));
        assertEquals("ping", new String(sent));

        // A reply in two parts, the gap shorter than timeToWaitForMoreData: read whole
        answer(150, "ab", "cd");
        assertEquals("abcd", new String(connection.sendAndWaitForResponse("x".getBytes(), 2000, 500)));

        // A gap longer than timeToWaitForMoreData ends the read after the first part
        answer(300, "ef", "gh");
        assertEquals("ef", new String(connection.sendAndWaitForResponse("x".getBytes(), 2000, 100)));
        Thread.sleep(400);
        assertEquals("gh", new String(connection.read()));

        // The validator ends the read as soon as the reply is complete
        answer(50, "{\"a\":", "1}");
        ResponseValidator closingBrace = new ResponseValidator() {
            public boolean isResponseComplete(byte[] response) {
                return new String(response).endsWith("}");
            }
        };
        start = System.currentTimeMillis();
        assertEquals("{\"a\":1}", new String(connection.sendAndWaitForValidResponse("x".getBytes(), 3000, 3000, closingBrace)));
        elapsed = System.currentTimeMillis() - start;
        assertTrue("waited " + elapsed, elapsed < 1500);
    }
}
