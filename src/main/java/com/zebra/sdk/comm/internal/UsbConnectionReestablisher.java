package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.comm.UsbConnection;
import com.zebra.sdk.printer.PrinterReconnectionHandler;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.discovery.DiscoveryException;

import java.util.concurrent.TimeoutException;

/**
 * This class implements the {@link ConnectionReestablisher} interface.
 * It is specific to {@link UsbConnection} and interacts with {@link ZebraPrinterLinkOs} objects
 */
public class UsbConnectionReestablisher extends ConnectionReestablisherBase implements ConnectionReestablisher {

    /**
     * Default constructor which sets the connection and timeout
     * 
     * @param connection - The connection that was lost
     * @param timeout - The number of milliseconds this object should continue trying to reestablish the connection
     */
    public UsbConnectionReestablisher(final Connection connection, final long timeout) {
        super(connection, timeout);
    }

    @Override
    public void reestablishConnection(final PrinterReconnectionHandler printerReconnectionHandler) throws DiscoveryException, ConnectionException, TimeoutException, ZebraPrinterLanguageUnknownException {
        // The cast relies on the base class having been given a UsbConnection. Any other
        // connection type fails here with a ClassCastException.
        UsbConnection lostConnection = (UsbConnection)zebraPrinterConnection;

        String printerName = lostConnection.getPrinterName();
        int maxTimeoutForRead = lostConnection.getMaxTimeoutForRead();
        int timeToWaitForMoreData = lostConnection.getTimeToWaitForMoreData();

        // The replacement copies the lost connection's printer name and both read timeouts, so it
        // reads with the same timing while the lost object is left alone.
        UsbConnection connection = new UsbConnection(printerName, maxTimeoutForRead, timeToWaitForMoreData);
        String firmwareVersion = waitForPrinterToComeOnlineViaSgdAndGetFwVer(connection);
        // The handler hears of the printer only after waitForPrinterToComeOnlineViaSgdAndGetFwVer
        // returns, and the printer is built on the new connection.
        printerReconnectionHandler.printerOnline(ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connection)), firmwareVersion);
    }
}
