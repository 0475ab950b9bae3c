package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.discovery.DiscoveryException;

import java.io.FileNotFoundException;
import java.util.concurrent.TimeoutException;

/**
 * Sends firmware to a Link-OS printer and waits for it to come back.
 */
public interface FirmwareUpdaterLinkOs {

    /**
     * Sends the firmware file if its version differs from the printer's.
     *
     * @param filePath path of the firmware file
     * @param handler told about the progress
     * @throws ConnectionException if the printer cannot be reached
     * @throws ZebraPrinterLanguageUnknownException if the printer's language cannot be determined
     * @throws ZebraIllegalArgumentException if the file is not valid firmware
     * @throws DiscoveryException if the printer cannot be found again
     * @throws TimeoutException if the printer does not come back in time
     * @throws FileNotFoundException if the file does not exist
     */
    void updateFirmware(String filePath, FirmwareUpdateHandler handler) throws ConnectionException,
            ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException,
            TimeoutException, FileNotFoundException;

    /**
     * As {@link #updateFirmware(String, FirmwareUpdateHandler)}, waiting at most
     * networkLookupReplyTimeout ms for the printer to come back.
     */
    void updateFirmware(String filePath, long networkLookupReplyTimeout, FirmwareUpdateHandler handler)
            throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException,
            DiscoveryException, TimeoutException, FileNotFoundException;

    /**
     * Sends the firmware file whatever the printer's version.
     */
    void updateFirmwareUnconditionally(String filePath, FirmwareUpdateHandler handler) throws ConnectionException,
            ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException,
            TimeoutException, FileNotFoundException;

    /**
     * Sends the firmware file whatever the printer's version, waiting at most
     * networkLookupReplyTimeout ms for the printer to come back.
     */
    void updateFirmwareUnconditionally(String filePath, long networkLookupReplyTimeout, FirmwareUpdateHandler handler)
            throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException,
            DiscoveryException, TimeoutException, FileNotFoundException;
}
