/*
 * Each test starts a PrinterStandIn server on loopback, opens a Link-OS printer on its raw port,
 * and drives the SDK's settings and alerts calls. It checks both what the SDK returns and what the
 * server holds afterwards. The server must be started before open() and stopped after the
 * connection is closed.
 */
package com.zebra.sdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.TcpStatusConnection;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import standin.PrinterStandIn;

/**
 * Settings and alerts of a Link-OS printer against the printer stand-in on free loopback ports.
 */
public class SettingsAndAlertsTest {

    /**
     * The exact range string the server reports for media.printmode, compared verbatim.
     */
    private static final String MODES = "rewind,peel off,tear off,cutter,applicator,delayed cut,linerless peel,linerless rewind,partial cutter";

    /**
     * connection and p are replaced together by open(), so stopPrinter only closes the most recent
     * connection.
     */
    private PrinterStandIn printer;
    private Connection connection;
    private ZebraPrinterLinkOs p;

    @Before
    public void startPrinter() throws Exception {
        printer = new PrinterStandIn(0, 0, -1);
        printer.start();
        open(new TcpConnection("127.0.0.1", printer.getRawPort()));
    }

    /**
     * The field is assigned before opening, so stopPrinter still closes it if getInstance fails.
     */
    private void open(Connection newConnection) throws Exception {
        connection = newConnection;
        connection.open();
        p = ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connection));
    }

    @After
    public void stopPrinter() throws Exception {
        // The client is closed before the server stops, so the server never sees a half-open
        // client at shutdown.
        connection.close();
        printer.stop();
    }

    @Test
    public void settingsAreReadAndChangedOnThePrinter() throws Exception {
        // Set directly on the server, the value is then read back through four different SDK
        // paths.
        printer.setSetting("device.friendly_name", "ABC");
        assertEquals("ABC", p.getSettingValue("device.friendly_name"));
        assertEquals("ABC", p.getSettingsValues(Arrays.asList("device.friendly_name")).get("device.friendly_name"));
        assertEquals("ABC", p.getAllSettingValues().get("device.friendly_name"));
        assertEquals("R", p.getAllSettings().get("appl.name").getAccess());
        assertTrue(p.getAvailableSettings().contains("ip.addr"));
        assertTrue(p.isSettingReadOnly("appl.name") && !p.isSettingReadOnly("ip.addr"));
        assertTrue(p.isSettingWriteOnly("alerts.add") && !p.isSettingWriteOnly("ip.addr"));
        assertEquals(MODES, p.getSettingRange("media.printmode"));
        assertEquals("integer", p.getSettingType("zpl.label_length"));

        // A single set and a two-entry batch, checked on the server's side, not through the SDK.
        p.setSetting("media.printmode", "cutter");
        Map<String, String> two = new HashMap<String, String>();
        two.put("zpl.label_length", "900");
        two.put("ip.dhcp.enable", "off");
        p.setSettings(two);
        assertEquals("cutter", printer.getSetting("media.printmode"));
        assertEquals("900", printer.getSetting("zpl.label_length"));
        assertEquals("off", printer.getSetting("ip.dhcp.enable"));
        assertEquals(Collections.singletonMap("device.friendly_name", "XYZ"),
                p.processSettingsViaMap(Collections.singletonMap("device.friendly_name", "XYZ")));

        List<String> names = Arrays.asList("media.printmode", "no.such.setting");
        // Link-OS 4.3 and null version info must give the same map, and an unknown name stays in
        // it as a key with a null value instead of being dropped.
        Map<String, String> json = new SettingsValues().getValues(names, connection, PrinterLanguage.ZPL, new LinkOsInformation(4, 3));
        assertEquals(json, new SettingsValues().getValues(names, connection, PrinterLanguage.ZPL, null));
        assertTrue(json.containsKey("no.such.setting") && json.get("no.such.setting") == null);
        assertEquals(Collections.singletonMap("media.printmode", MODES),
                SettingsRanges.getRanges(Arrays.asList("media.printmode"), connection, PrinterLanguage.ZPL, p.getLinkOsInformation()));
    }

    @Test
    public void validityFollowsTypeAndRange() throws Exception {
        // Even-indexed rows hold values that must be valid and odd rows values that must not be.
        // For example, label_length accepts 1 and 32000 but not 0, 32001 or abc, and friendly_name
        // allows up to 17 characters but not 18.
        String[][] cases = { { "zpl.label_length", "1", "32000" }, { "zpl.label_length", "0", "32001", "abc" },
                { "media.printmode", "cutter" }, { "media.printmode", "sideways" }, { "ip.dhcp.enable", "off" }, { "ip.dhcp.enable", "maybe" },
                { "device.friendly_name", "", "12345678901234567" }, { "device.friendly_name", "123456789012345678" } };
        for (int i = 0; i < cases.length; i++) {
            for (int j = 1; j < cases[i].length; j++) {
                assertEquals(cases[i][0] + " " + cases[i][j], i % 2 == 0, p.isSettingValid(cases[i][0], cases[i][j]));
            }
        }
        // A read-only setting, an unknown one and an out-of-range value; each must throw a
        // SettingsException whose message names the setting.
        String[][] refused = { { "appl.name", "x" }, { "no.such.setting", "x" }, { "zpl.label_length", "40000" } };
        for (String[] set : refused) {
            try {
                p.setSetting(set[0], set[1]);
                fail(set[0]);
            } catch (SettingsException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains(set[0]));
            }
        }
        // The refused writes left the server's values unchanged.
        assertEquals("V85.20.19Z", printer.getSetting("appl.name"));
        assertEquals("1218", printer.getSetting("zpl.label_length"));
        try {
            p.getSettingType("no.such.setting");
            fail();
        } catch (SettingsException expected) {
            // unknown
        }
        try {
            SettingsRanges.getRanges(Arrays.asList("media.printmode"), connection, PrinterLanguage.ZPL, new LinkOsInformation(3, 1));
            fail();
        } catch (IllegalStateException expected) {
            // below 3.2
        }
    }

    @Test
    public void alertsAreConfiguredReadBackAndRemoved() throws Exception {
        // The server starts with one alert, for PAPER_OUT.
        assertEquals(AlertCondition.PAPER_OUT, p.getConfiguredAlerts().get(0).getCondition());
        p.removeAllAlerts();
        assertTrue(p.getConfiguredAlerts().isEmpty());

        // The constructor's argument order can be read off the stored form below: condition,
        // destination, on set, on clear, address, port, quelling.
        PrinterAlert headOpen = new PrinterAlert(AlertCondition.HEAD_OPEN, AlertDestination.TCP, true, false, "127.0.0.1", 9999, false);
        p.configureAlert(headOpen);
        p.configureAlerts(Arrays.asList(new PrinterAlert(AlertCondition.RIBBON_OUT, AlertDestination.HTTP_POST, false, true, "http://h/a", 80, true)));
        List<PrinterAlert> alerts = p.getConfiguredAlerts();
        // Entries are joined by |, booleans are written Y/N, and HTTP_POST appears as HTTP-POST.
        assertEquals("HEAD OPEN,TCP,Y,N,127.0.0.1,9999,N|RIBBON OUT,HTTP-POST,N,Y,http://h/a,80,Y", printer.getSetting("alerts.configured"));
        assertEquals(2, alerts.size());
        PrinterAlert post = alerts.get(1);
        assertEquals(AlertDestination.HTTP_POST, post.getDestination());
        assertTrue(!post.onSet() && post.onClear() && post.isQuelling() && post.getPort() == 80 && "http://h/a".equals(post.getDestinationAddress()));

        // Removing one alert leaves the other in place.
        p.removeAlert(headOpen);
        assertEquals(AlertCondition.RIBBON_OUT, p.getConfiguredAlerts().get(0).getCondition());
        assertEquals(1, p.getConfiguredAlerts().size());
        p.removeAllAlerts();
        assertTrue(p.getConfiguredAlerts().isEmpty());

        // Too few fields, an unknown condition and a non-numeric port each make the read fail.
        for (String malformed : new String[] { "PAPER OUT,SDK,Y", "NO PAPER,SDK,Y,N,,0,N", "PAPER OUT,SDK,Y,N,,x,N" }) {
            printer.setSetting("alerts.configured", malformed);
            try {
                p.getConfiguredAlerts();
                fail(malformed);
            } catch (ZebraIllegalArgumentException expected) {
                // malformed entry
            }
        }
    }

    @Test
    public void linePrintRefusesSettingsOverRawButNotOverTheStatusChannel() throws Exception {
        // On the raw channel the server drops JSON requests while device.languages is line_print,
        // so setSetting there throws. The same call over the status channel succeeds.
        printer.setSetting("device.languages", "line_print");
        connection.close();
        open(new TcpConnection("127.0.0.1", printer.getRawPort()));
        try {
            p.setSetting("media.printmode", "cutter");
            fail();
        } catch (SettingsException expected) {
            // raw channel in line print mode
        }
        connection.close();
        open(new TcpStatusConnection("127.0.0.1", printer.getStatusPort()));
        p.setSetting("media.printmode", "cutter");
        assertEquals("cutter", p.getSettingValue("media.printmode"));
        assertEquals("R", p.getAllSettings().get("appl.name").getAccess());
    }
}
