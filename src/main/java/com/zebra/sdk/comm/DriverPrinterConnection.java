package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.comm.internal.DriverConnectionReestablisher;
import com.zebra.sdk.comm.internal.NotMyConnectionDataException;
import com.zebra.sdk.comm.internal.SpoolerPrinter;
import com.zebra.sdk.util.internal.RegexUtil;

import java.util.List;

/**
 * Connection to a printer through its Windows printer driver.
 */
public class DriverPrinterConnection extends ConnectionA {

    private final String printerName;

    private SpoolerPrinter printer;

    /**
     * Constructor for the connection builder: understands "USB:printerName", the form of {@link #toString()}.
     *
     * @param connectionInfo the connection string
     * @throws NotMyConnectionDataException off Windows, or if the string is not a driver connection string
     */
    protected DriverPrinterConnection(ConnectionInfo connectionInfo) throws NotMyConnectionDataException {
        if (!isWindows()) {
            throw new NotMyConnectionDataException("Invalid OS");
        }
        String data = connectionInfo.getMyData();
        List<String> matches = RegexUtil.getMatches("^\\s*(?i)USB:(.+?)\\s*$", data);
        if (matches.isEmpty()) {
            throw new NotMyConnectionDataException("Driver Connection doesn't understand " + data);
        }
        this.printerName = matches.get(1);
        this.maxTimeoutForRead = connectionInfo.getMaxTimeoutForRead();
        this.timeToWaitForMoreData = connectionInfo.getTimeToWaitForMoreData();
    }

    /**
     * Creates a connection to the printer the driver knows by the given name.
     *
     * @param printerName the driver's printer name
     * @param maxTimeoutForRead the maximum time to wait for the first byte of a reply, in milliseconds
     * @param timeToWaitForMoreData the time to wait for more bytes, in milliseconds
     */
    public DriverPrinterConnection(String printerName, int maxTimeoutForRead, int timeToWaitForMoreData) {
        this.printerName = printerName;
        this.maxTimeoutForRead = maxTimeoutForRead;
        this.timeToWaitForMoreData = timeToWaitForMoreData;
    }

    /**
     * Returns the driver's printer name.
     *
     * @return the printer name
     */
    public String getPrinterName() {
        return printerName;
    }

    /**
     * Opens the connection through the driver.
     *
     * @throws ConnectionException if the printer cannot be opened
     */
    public void open() throws ConnectionException {
        if (!isWindows()) {
            throw new ConnectionException("Invalid OS");
        }
        printer = new SpoolerPrinter(printerName);
        inputStream = printer.getInputStream();
        outputStream = printer.getOutputStream();
        isConnected = true;
    }

    /**
     * Closes the connection.
     *
     * @throws ConnectionException if the printer cannot be closed
     */
    public void close() throws ConnectionException {
        if (!isWindows()) {
            throw new ConnectionException("Invalid OS");
        }
        isConnected = false;
        inputStream = null;
        outputStream = null;
        if (printer != null) {
            SpoolerPrinter oldPrinter = printer;
            printer = null;
            oldPrinter.close();
        }
    }

    private static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().contains("windows");
    }

    /**
     * Returns the printer name.
     *
     * @return the printer name
     */
    public String getSimpleConnectionName() {
        return printerName;
    }

    /**
     * Returns an object that reconnects to the printer after it restarts.
     *
     * @param thresholdTime how long, in milliseconds, to keep trying
     * @return the reestablisher
     * @throws ConnectionException never here
     */
    public ConnectionReestablisher getConnectionReestablisher(long thresholdTime) throws ConnectionException {
        return new DriverConnectionReestablisher(this, thresholdTime);
    }

    /**
     * Returns the connection string, "USB:" and the printer name.
     *
     * @return the connection string
     */
    @Override
    public String toString() {
        return "USB:" + printerName;
    }
}
