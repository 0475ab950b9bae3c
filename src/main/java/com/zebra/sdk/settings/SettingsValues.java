package com.zebra.sdk.settings;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelConnection;
import com.zebra.sdk.comm.StatusConnection;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.LinkOsInformation;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.settings.internal.ConnectionUtil;
import com.zebra.sdk.settings.internal.JsonHelper;
import com.zebra.sdk.settings.internal.JsonValidator;
import com.zebra.sdk.settings.internal.SgdValidator;
import com.zebra.sdk.util.internal.StringUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class SettingsValues is responsible for fetching the current value of 
 * a setting in a given connection.
 */
public class SettingsValues {

    /**
     * Query a printer to get a list of current values.
     * 
     * @param names The list of settings to get values for.
     * @param connection The connection to use.
     * @return The response from the printer as a HashMap.
     * @throws ZebraIllegalArgumentException The JSON request or response could not be handled.
	 * @throws ConnectionException There was a problem reading the data or writing the data.
     */
    private Map<String, String> getValuesUsingJson(List<String> names, Connection connection) throws ConnectionException, ZebraIllegalArgumentException {
		// The whole list goes out in one JSON request, and the reply is read until JsonValidator
		// accepts it as complete.
		byte[] query = JsonHelper.buildQuery(names);
		byte[] responseBytes = connection.sendAndWaitForValidResponse(query, connection.getMaxTimeoutForRead(), connection.getTimeToWaitForMoreData(), new JsonValidator());
		return JsonHelper.parseGetResponse(responseBytes);
	}
    
    /**
     * Sends one getvar per name and waits for each reply, so n names cost n round trips. A
     * duplicate name is queried again, and its later value replaces the earlier one.
     */
    private Map<String, String> getValuesUsingSGD(List<String> names, Connection connection) throws ConnectionException {
		HashMap<String, String> map = new HashMap<String, String>();

		for (String name : names) {
			String command = "! U1 getvar \"" + name + "\"\r\n";
			byte[] responseBytes = connection.sendAndWaitForValidResponse(command.getBytes(), connection.getMaxTimeoutForRead(), connection.getTimeToWaitForMoreData(), new SgdValidator());
			// Uses the platform default charset. Surrounding quotes are removed before the check
			// for "?".
			String responseString = new String(responseBytes);
			responseString = StringUtilities.stripQuotes(responseString);

			// If the response is a ? then set the map value to null.
			if (responseString.equals("?")) {
				responseString = null;
			}

			map.put(name, responseString);
		}

		return map;
	}
    
    /**
     * Returns the current value of a setting in a given connection.
     * 
     * @param names The name of the settings you want the value for.
     * @param connection The connection to use.
     * @param printerLanguage The printer language.
     * @param linkOsInfo The printer link-os information.
     * @return A map with the values of the settings.
     * @throws ConnectionException There was a problem reading the data or writing the data.
     * @throws ZebraIllegalArgumentException The JSON request or response could not be handled.
     */
    public Map<String, String> getValues(List<String> names, Connection connection, PrinterLanguage printerLanguage, LinkOsInformation linkOsInfo) throws ConnectionException, ZebraIllegalArgumentException {
        // The selected connection carries the traffic, but shouldUseJson still decides from the
        // connection passed in.
        Connection selectedConnection = ConnectionUtil.selectConnection(connection);
        
        if (shouldUseJson(connection, printerLanguage, linkOsInfo)) {
            return getValuesUsingJson(names, selectedConnection);
        } else {
            return getValuesUsingSGD(names, selectedConnection);
        }
    }

    /**
     * SGD is used whenever the firmware version is unknown or its major version is below 1.
     * Otherwise JSON goes over an open status channel, and over the printing channel only when the
     * language is not LINE_PRINT.
     */
    private boolean shouldUseJson(Connection connection, PrinterLanguage printerLanguage, LinkOsInformation linkOsInfo) {

        /* 
         * If we don't know the firmware version (linkOsInfo) we just use SGD.
         * 
         */
        if (linkOsInfo == null || linkOsInfo.getMajor() < 1) {
            return false;
        }

        boolean isLinePrintLanguage = printerLanguage == PrinterLanguage.LINE_PRINT;

        boolean isSendingJsonOverStatusChannel = false;
        boolean isSendingJsonOverPrintingChannel = false;
        // For a multichannel connection, what counts is which channels are actually connected, not
        // which exist.
        if (connection instanceof MultichannelConnection) {
            isSendingJsonOverStatusChannel = ((MultichannelConnection) connection).getStatusChannel().isConnected();
            isSendingJsonOverPrintingChannel = ((MultichannelConnection) connection).getPrintingChannel().isConnected();
        } else {
            // A single connection is either a status connection or not, so exactly one of these
            // two flags is true.
            isSendingJsonOverStatusChannel = (connection instanceof StatusConnection);
            isSendingJsonOverPrintingChannel = !(connection instanceof StatusConnection);
        }

        /*
         * If we want to send over a status channel we can. If we want to send over
         * the printer channel we can only if our printer language is not LINE_PRINT.
         */
        return isSendingJsonOverStatusChannel || isSendingJsonOverPrintingChannel && !isLinePrintLanguage;
    }
    
    private Map<String, String> setValuesUsingJson(Map<String, String> valueMap, Connection connection) throws ConnectionException, ZebraIllegalArgumentException {
		// The set reply is parsed with the same parser as a get, so the returned map holds what
		// the printer reports.
		byte[] query = JsonHelper.buildSetCommand(valueMap);
		byte[] responseBytes = connection.sendAndWaitForValidResponse(query, connection.getMaxTimeoutForRead(), connection.getTimeToWaitForMoreData(), new JsonValidator());
		return JsonHelper.parseGetResponse(responseBytes);
	}
    
    private Map<String, String> setValuesUsingSGD(Map<String, String> valueMap, Connection connection) throws ConnectionException {
		// setvar gets no reply, so the writes are sent back to back without waiting.
		for (String key : valueMap.keySet()) {
			String command = "! U1 setvar " + "\"" + key + "\"" + " " + "\"" + valueMap.get(key) + "\"" + "\r\n";
			connection.write(command.getBytes());
		}
		// Reading every key back makes the result show the printer's current values, not the
		// requested ones, and an unknown setting comes back as null. An empty map sends nothing
		// and returns an empty map.
		return getValuesUsingSGD(new ArrayList<String>(valueMap.keySet()), connection);
	}
    
    /**
     * Returns the values that have been set for the given names in the setting hash if those values are valid 
     * for settings that are supported on the printer.
     * 
     * @param valueMap The settings you want to set, mapped to their new values.
     * @param connection The connection to use.
     * @param printerLanguage The printer language.
     * @param linkOsInfo The printer link-os information.
     * @return A map with the values of the settings.
     * @throws ConnectionException There was a problem reading the data or writing the data.
     * @throws ZebraIllegalArgumentException The JSON request or response could not be handled.
     */
    public Map<String, String> setValues(Map<String, String> valueMap, Connection connection, PrinterLanguage printerLanguage, LinkOsInformation linkOsInfo) throws ConnectionException, ZebraIllegalArgumentException{
        Connection selectedConnection = ConnectionUtil.selectConnection(connection);
        
        if (shouldUseJson(connection, printerLanguage, linkOsInfo)) {
            return setValuesUsingJson(valueMap, selectedConnection);
        } else {
            return setValuesUsingSGD(valueMap, selectedConnection);
        }
    }
    
}
