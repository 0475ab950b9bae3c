package com.zebra.sdk.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.TcpStatusConnection;
import com.zebra.sdk.printer.operations.internal.HostStatusOperation;

/**
 * Host status parsing, language detection and Link-OS detection against a fake printer on a
 * free loopback port that answers getvar from a table and ~HS (raw channel only).
 */
public class PrinterStatusAndFactoryTest {

    private static final String READY = hs("030,0,0,1245,000,0,0,0,000,0,0,0", "001,0,0,0,1,2,6,0,00000000,1,000");
    private static final String PAUSED_PAPER_OUT_HEAD_OPEN = hs("030,1,1,1245,002,0,0,0,000,0,0,0", "001,0,1,0,1,2,6,0,00000003,1,000");

    private final Map<String, String> settings = new HashMap<String, String>();
    private ServerSocket server;
    private Connection connection;

    private static String hs(String line1, String line2) {
        return "\u0002" + line1 + "\u0003\r\n\u0002" + line2 + "\u0003\r\n\u00021234,0\u0003\r\n";
    }

    /** Starts the fake; with rawChannel false it ignores ~HS like a status channel. */
    private Connection connect(final boolean rawChannel) throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread() {
            public void run() {
                try {
                    Socket socket = server.accept();
                    InputStream in = socket.getInputStream();
                    OutputStream out = socket.getOutputStream();
                    byte[] buffer = new byte[1024];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        String command = new String(buffer, 0, n, "ISO-8859-1");
                        Matcher getvar = Pattern.compile("getvar \"([^\"]*)\"").matcher(command);
                        if (getvar.find()) {
                            String value = settings.get(getvar.group(1));
                            out.write(("\"" + (value == null ? "?" : value) + "\"").getBytes("ISO-8859-1"));
                        } else if (rawChannel && command.contains("~HS")) {
                            out.write(settings.get("device.host_status").getBytes("ISO-8859-1"));
                        }
                    }
                    socket.close();
                } catch (Exception e) {
                    // the test has closed the fake
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        connection = rawChannel ? new TcpConnection("127.0.0.1", server.getLocalPort())
                : new TcpStatusConnection("127.0.0.1", server.getLocalPort());
        connection.open();
        return connection;
    }

    @After
    public void tearDown() throws Exception {
        if (connection != null) {
            connection.close();
        }
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void readyPrinterOverRawChannel() throws Exception {
        settings.put("device.host_status", READY);
        PrinterStatus status = new HostStatusOperation(connect(true), PrinterLanguage.ZPL).execute();
        assertTrue(status.isReadyToPrint);
        assertFalse(status.isPaused || status.isPaperOut || status.isHeadOpen || status.isRibbonOut);
        assertEquals(1245, status.labelLengthInDots);
    }

    @Test
    public void pausedPaperOutHeadOpenOverRawChannel() throws Exception {
        settings.put("device.host_status", PAUSED_PAPER_OUT_HEAD_OPEN);
        PrinterStatus status = new HostStatusOperation(connect(true), PrinterLanguage.ZPL).execute();
        assertFalse(status.isReadyToPrint);
        assertTrue(status.isPaused && status.isPaperOut && status.isHeadOpen);
        assertFalse(status.isRibbonOut || status.isHeadTooHot || status.isHeadCold || status.isReceiveBufferFull);
        assertEquals(3, status.labelsRemainingInBatch);
        assertEquals(2, status.numberOfFormatsInReceiveBuffer);
    }

    @Test
    public void statusChannelReadsHostStatusSetting() throws Exception {
        settings.put("device.host_status", PAUSED_PAPER_OUT_HEAD_OPEN);
        PrinterStatus status = new HostStatusOperation(connect(false), PrinterLanguage.ZPL).execute();
        assertTrue(status.isPaused && status.isPaperOut && status.isHeadOpen);
    }

    @Test
    public void zplLinkOsPrinter() throws Exception {
        settings.put("device.languages", "hybrid_xml_zpl");
        settings.put("appl.link_os_version", "4.3");
        ZebraPrinterLinkOs printer = ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connect(true)));
        assertEquals(PrinterLanguage.ZPL, printer.getPrinterControlLanguage());
        assertEquals(4, printer.getLinkOsInformation().getMajor());
        assertEquals(3, printer.getLinkOsInformation().getMinor());
    }

    @Test
    public void linePrintPrinter() throws Exception {
        settings.put("device.languages", "line_print");
        settings.put("appl.link_os_version", "2.0");
        ZebraPrinterLinkOs printer = ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connect(true)));
        assertEquals(PrinterLanguage.LINE_PRINT, printer.getPrinterControlLanguage());
    }

    @Test
    public void printerWithoutLinkOsGivesNull() throws Exception {
        settings.put("device.languages", "zpl");
        settings.put("appl.link_os_version", "?");
        assertNull(ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connect(true))));
    }

    @Test
    public void unknownLanguageIsRefused() throws Exception {
        settings.put("device.languages", "epl");
        try {
            ZebraPrinterFactory.getInstance(connect(true));
            fail();
        } catch (ZebraPrinterLanguageUnknownException expected) {
            // expected
        }
    }
}
