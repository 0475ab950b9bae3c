package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.comm.DriverPrinterConnection;
import com.zebra.sdk.printer.PrinterReconnectionHandler;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.discovery.DiscoveryException;

import java.util.concurrent.TimeoutException;

/**
 * This class implements the {@link ConnectionReestablisher} interface.
 * It is specific to DriverPrinterConnection and interacts with {@link ZebraPrinterLinkOs} objects
 */
public class DriverConnectionReestablisher extends ConnectionReestablisherBase implements ConnectionReestablisher {

    /**
     * Default constructor which sets the connection and timeout
     * 
     * @param connection - The connection that was lost
     * @param timeout - The number of milliseconds this object should continue trying to reestablish the connection
     */
    public DriverConnectionReestablisher(final Connection connection, final long timeout) {
        super(connection, timeout);
    }

    @Override
    public void reestablishConnection(final PrinterReconnectionHandler printerReconnectionHandler) throws DiscoveryException, ConnectionException, TimeoutException, ZebraPrinterLanguageUnknownException {
        // The cast relies on the base class having been given a DriverPrinterConnection. Any other
        // connection type fails here with a ClassCastException.
        DriverPrinterConnection lostConnection = (DriverPrinterConnection)zebraPrinterConnection;

        String printerName = lostConnection.getPrinterName();
        int maxTimeoutForRead = lostConnection.getMaxTimeoutForRead();
        int timeToWaitForMoreData = lostConnection.getTimeToWaitForMoreData();
        
        // A fresh connection is built from the lost one's printer name and read timeouts, so the
        // replacement uses the same timing while the lost object is left alone.
        DriverPrinterConnection connection = new DriverPrinterConnection(printerName, 
                maxTimeoutForRead, timeToWaitForMoreData);

        String firmwareVersion = waitForPrinterToComeOnlineViaSgdAndGetFwVer(connection);
        // printerOnline is reached only if waitForPrinterToComeOnlineViaSgdAndGetFwVer returns; if
        // it throws, the handler is never called. The printer is created from the new connection.
        printerReconnectionHandler.printerOnline(ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connection)), firmwareVersion);
    }
}
