package com.zebra.sdk.printer.operations.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelConnection;
import com.zebra.sdk.comm.StatusConnection;
import com.zebra.sdk.comm.internal.ResponseValidator;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.util.internal.SGDUtilities;

/**
 * Reads the printer's host status. Over a status channel (a StatusConnection, or the open status
 * channel of a MultichannelConnection) and in line print mode it is read with the getvar of
 * {@link SGDUtilities#HOST_STATUS}; otherwise {@code ~HS} is sent. Either way the printer answers
 * with three lines {@code <STX>fields<ETX>}.
 */
public class HostStatusOperation {

    private static final char STX = 0x02;
    private static final char ETX = 0x03;
    private static final int HOST_STATUS_LINES = 3;

    private Connection connection;
    private PrinterLanguage language;

    /**
     * @param connection an open connection to the printer
     * @param language the printer's language
     */
    public HostStatusOperation(Connection connection, PrinterLanguage language) {
        this.connection = connection;
        this.language = language;
    }

    /**
     * Reads and parses the host status.
     *
     * @return the printer's status
     * @throws ConnectionException if the printer cannot be reached or its reply is not a host status
     */
    public PrinterStatus execute() throws ConnectionException {
        String hostStatus;
        if (connection instanceof StatusConnection) {
            hostStatus = SGD.GET(SGDUtilities.HOST_STATUS, connection);
        } else if (connection instanceof MultichannelConnection && ((MultichannelConnection) connection).getStatusChannel().isConnected()) {
            hostStatus = SGD.GET(SGDUtilities.HOST_STATUS, ((MultichannelConnection) connection).getStatusChannel());
        } else {
            Connection printingChannel = connection instanceof MultichannelConnection ? ((MultichannelConnection) connection).getPrintingChannel() : connection;
            if (language == PrinterLanguage.LINE_PRINT) {
                hostStatus = SGD.GET(SGDUtilities.HOST_STATUS, printingChannel);
            } else {
                byte[] response = printingChannel.sendAndWaitForValidResponse("~HS".getBytes(), printingChannel.getMaxTimeoutForRead(),
                        printingChannel.getTimeToWaitForMoreData(), new HostStatusValidator());
                hostStatus = new String(response);
            }
        }
        return parse(hostStatus);
    }

    /**
     * Parses the three host status lines; see the ~HS command for the fields.
     */
    private static PrinterStatus parse(String hostStatus) throws ConnectionException {
        // Each line is <STX>fields<ETX>, followed by CR LF.
        String[] lines = new String[HOST_STATUS_LINES];
        int count = 0;
        String[] parts = hostStatus.split(String.valueOf(ETX));
        for (int i = 0; i < parts.length && count < HOST_STATUS_LINES; i++) {
            String line = parts[i].substring(parts[i].indexOf(STX) + 1).trim();
            if (line.length() > 0) {
                lines[count++] = line;
            }
        }
        if (count < HOST_STATUS_LINES) {
            throw new ConnectionException("Malformed host status: " + hostStatus);
        }
        String[] line1 = lines[0].split(",");
        String[] line2 = lines[1].split(",");
        if (line1.length < 12 || line2.length < 9) {
            throw new ConnectionException("Malformed host status: " + hostStatus);
        }
        PrinterStatus status = new PrinterStatus();
        try {
            status.isPaperOut = isSet(line1[1]);
            status.isPaused = isSet(line1[2]);
            status.labelLengthInDots = Integer.parseInt(line1[3].trim());
            status.numberOfFormatsInReceiveBuffer = Integer.parseInt(line1[4].trim());
            status.isReceiveBufferFull = isSet(line1[5]);
            status.isPartialFormatInProgress = isSet(line1[7]);
            status.isHeadCold = isSet(line1[10]);
            status.isHeadTooHot = isSet(line1[11]);
            status.isHeadOpen = isSet(line2[2]);
            status.isRibbonOut = isSet(line2[3]);
            status.labelsRemainingInBatch = Integer.parseInt(line2[8].trim());
        } catch (NumberFormatException e) {
            throw new ConnectionException("Malformed host status: " + hostStatus);
        }
        status.isReadyToPrint = !(status.isPaperOut || status.isPaused || status.isReceiveBufferFull || status.isHeadCold
                || status.isHeadTooHot || status.isHeadOpen || status.isRibbonOut);
        return status;
    }

    private static boolean isSet(String flag) {
        return "1".equals(flag.trim());
    }

    /**
     * A ~HS reply is complete once its three lines have ended.
     */
    private static class HostStatusValidator implements ResponseValidator {
        public boolean isResponseComplete(byte[] response) {
            int etxCount = 0;
            for (int i = 0; i < response.length; i++) {
                if (response[i] == ETX) {
                    etxCount++;
                }
            }
            return etxCount >= HOST_STATUS_LINES;
        }
    }
}
