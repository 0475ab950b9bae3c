/*
 * Checks that, where os.name does not contain Windows, the two UsbDiscoverer searches and opening
 * a DriverPrinterConnection each throw a ConnectionException reading "Invalid OS", and that
 * UsbUtils.loadDeviceIdMap throws UsbNativeCodeConnectionException. The loop numbers the three
 * calls, so a failure message names the call that returned normally instead of throwing.
 */
package com.zebra.sdk.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;

import com.zebra.sdk.comm.internal.UsbUtils;
import com.zebra.sdk.printer.discovery.UsbDiscoverer;

import org.junit.Test;

/**
 * Off Windows the USB and driver calls end in one error each, without touching native code.
 */
public class UsbAndDriverOffWindowsTest {

    @Test
    public void usbAndDriverCallsFailWithInvalidOs() throws Exception {
        // Lower-casing os.name first makes the check ignore case, and assumeFalse skips the test
        // on Windows instead of failing it.
        assumeFalse(System.getProperty("os.name").toLowerCase().contains("windows"));
        for (int call = 0; call < 3; call++) {
            try {
                if (call == 0) {
                    UsbDiscoverer.getZebraUsbPrinters();
                } else if (call == 1) {
                    UsbDiscoverer.getZebraDriverPrinters();
                } else {
                    new DriverPrinterConnection("Some Printer", 5000, 500).open();
                }
                fail("call " + call + " did not throw");
            } catch (ConnectionException e) {
                assertEquals("Invalid OS", e.getMessage());
            }
        }
        try {
            UsbUtils.loadDeviceIdMap("\\\\?\\usb#vid_0a5f&pid_0093#SN01#{guid}");
            fail("loadDeviceIdMap did not throw");
        } catch (UsbNativeCodeConnectionException e) {
            assertEquals("The native code dll is not loaded.", e.getMessage());
        }
    }
}
