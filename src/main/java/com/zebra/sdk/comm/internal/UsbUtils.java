/*
 * Builds a descriptive map for a USB printer from its device symbolic name. The serial number,
 * product id and vendor id are cut out of the name text. The native adapter then opens the device,
 * and fields from its device ID string are merged in under fixed keys. The two factory methods
 * only wrap UsbConnection construction.
 */
package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.UsbConnection;
import com.zebra.sdk.comm.UsbNativeCodeConnectionException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * Internal Utility class to assist with connections to USB printers.
 *
 */
public class UsbUtils {
	/**
	 * Keys taken from the symbolic name go in first. Device ID fields read later replace
	 * SERIAL_NUMBER and add MFG, MODEL and CMD after them, in LinkedHashMap insertion order.
	 */
	public static Map<String, String> loadDeviceIdMap(final String symbolicName) throws ConnectionException {
		String productId, serialNumber;
		Map<String, String> idMap = new LinkedHashMap<String, String>();
		serialNumber = getSerialNumberFromSymbolicName(symbolicName);
		productId = getProductId(symbolicName);

		idMap.put("SERIAL_NUMBER", serialNumber);
		idMap.put("ADDRESS", symbolicName);
		idMap.put("pid", productId);
		idMap.put("vid", getVendorId(symbolicName));
		NativeUsbAdapter nativeUsbAdapter = new NativeUsbAdapter();
        // The loaded-driver check comes before Open, so no handle is requested when the native
        // code is absent.
        if (!NativeUsbAdapter.isDriverLoaded) {
            throw new UsbNativeCodeConnectionException("The native code dll is not loaded.");
        }
		int handle = nativeUsbAdapter.Open(symbolicName);
		try {
			String printerID = nativeUsbAdapter.GetDeviceIDString(handle);
			// Each ';'-separated field is parsed as its own name:value pair.
			String[] properties = printerID.split(";");
			for (String property : properties) {
				// Only the text between the first and second ':' is kept, and a field with no ':'
				// is skipped. Long and short key names map to one key, so when both occur the
				// field later in the string wins.
				String[] subStrings = property.split(":");
				if (subStrings.length > 1) {
					String name = subStrings[0];
					String value = subStrings[1];
					if (name.equals("MANUFACTURER"))
						idMap.put("MFG", value);
					if (name.equals("MFG"))
						idMap.put("MFG", value);
					if (name.equals("MODEL"))
						idMap.put("MODEL", value);
					if (name.equals("MDL"))
						idMap.put("MODEL", value);
					if (name.equals("COMMAND SET"))
						idMap.put("CMD", value);
					if (name.equals("CMD"))
						idMap.put("CMD", value);
					if (name.equals("SERIAL NUMBER"))
						idMap.put("SERIAL_NUMBER", value);
					if (name.equals("SN"))
						idMap.put("SERIAL_NUMBER", value);
				}
			}
		} catch (Exception e) {

		}
		nativeUsbAdapter.Close(handle);
		return idMap;
	}

	public static String getSerialNumberFromSymbolicName(final String symbolicName) {
		String result = "";

		// The search for '#' starts at index 8. For "ABCDEFGH#SN01#rest", idx is 8, idx2 is 13 and
		// the result is "SN01"; with no pair of '#' marks the result stays empty.
		int idx = symbolicName.indexOf("#", 8);
		int idx2 = symbolicName.indexOf("#", idx + 1);

		if (idx > -1 && idx2 > 0) {
			result = symbolicName.substring(idx + 1, idx2);
		}
		return result;
	}

	public static String getProductId(final String symbolicName) {
		String result = "";
		int idx = symbolicName.indexOf("pid_");

		if (idx != -1) {
			idx += 4;
			// Takes the four characters after the marker, so "x&pid_0081&y" gives "0081"; when the
			// marker is absent the result is an empty string.
			result = symbolicName.substring(idx, idx + 4);
		}
		return result;
	}

	public static String getVendorId(final String symbolicName) {
		String result = "";
		int idx = symbolicName.indexOf("vid_");

		if (idx != -1) {
			idx += 4;
			result = symbolicName.substring(idx, idx + 4);
		}
		return result;
	}
	
	public static UsbConnection createUsbConnectionFactory(final String symbolicName) throws ConnectionException {
		return new UsbConnection(symbolicName);
	}

	public static UsbConnection createUsbConnectionFactory(final String printerName, final int maxTimeoutForRead, final int timeToWaitForMoreData) throws ConnectionException, IOException {
		return new UsbConnection(printerName, maxTimeoutForRead, timeToWaitForMoreData);
	}
}
