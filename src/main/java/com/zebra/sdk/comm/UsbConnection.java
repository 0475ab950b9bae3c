package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.comm.internal.NativeUsbAdapter;
import com.zebra.sdk.comm.internal.NotMyConnectionDataException;
import com.zebra.sdk.comm.internal.UsbConnectionReestablisher;
import com.zebra.sdk.comm.internal.UsbUtils;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.discovery.DiscoveredUsbPrinter;
import com.zebra.sdk.printer.discovery.UsbDiscoverer;
import com.zebra.sdk.util.internal.RegexUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Native Usb connection implementation.
 */
public class UsbConnection extends ConnectionA {

    // the symbolic Name of the printer
    protected String symbolicName;

    private NativeUsbAdapter nativeUsbAdapter;

    //handle is used for native library connections
    private int handle;

    private byte [] temporaryReadBuffer;

    protected String serialNumber;

    /**
     * Initializes a new instance of the UsbConnection class with the symbolic name.
     * i.e. {\\?\USB#Vid_0a5f&Pid_0093#XXXXXXXX#{28d78fad-5a12-11D1-ae5b-0000f803a8c2}}
     */
    public UsbConnection(String symbolicName) throws ConnectionException {
        // Default timing is a 5000 ms read timeout and a 500 ms wait for more data, the same
        // values the ConnectionInfo constructor uses.
        this(symbolicName, ConnectionInfo.DEFAULT_MAX_TIMEOUT_FOR_READ, ConnectionInfo.DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA);
    }

    /**
     * Initializes a new instance of the UsbConnection class with the symbolic name and custom timeout and poll time values.
     *
     * @param symbolicName The symbolicName to use
     * @param maxTimeoutForRead Determines how long an attempt to read should wait before timing out if no bytes are returned.
     * @param timeToWaitForMoreData After receiving some data in response to a read, all subsequent waits will be for this length of time in milliseconds.
     * @throws ConnectionException if the OS is not Windows or the serial number could not be loaded
     */
    public UsbConnection(String symbolicName, int maxTimeoutForRead, int timeToWaitForMoreData) throws ConnectionException {
        nativeUsbAdapter = new NativeUsbAdapter();
        handle = 0;
        temporaryReadBuffer = null;
        serialNumber = null;

        // On any other OS the constructor throws before the name or timeouts are stored.
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            this.symbolicName = symbolicName;
            this.maxTimeoutForRead = maxTimeoutForRead;
            this.timeToWaitForMoreData = timeToWaitForMoreData;
            storeSerialNumber(symbolicName);
        } else {
            throw new ConnectionException("Invalid OS");
        }
    }

    /**
     * Queries the native driver to get device info fields from the specified symbolicName, and stores the serial number.
     * If the printer does not have a serial number, stores the model instead.
     * @param symbolicName
     * @throws ConnectionException if there was a problem getting the serial number or model
     */
    private void storeSerialNumber(String symbolicName) throws ConnectionException {
        Map<String, String> deviceIdMap = UsbUtils.loadDeviceIdMap(symbolicName);
        this.serialNumber = deviceIdMap.get("SERIAL_NUMBER");
        // An empty serial number falls back to the model, so getSimpleConnectionName can still
        // return an identifier.
        if (this.serialNumber.isEmpty()) {
            this.serialNumber = deviceIdMap.get("MODEL");
        }
    }

    /**
     * Initializes a new instance of the UsbConnection class with the alias or (any) printerName
     *
     * @param connectionInfo The connection information wrapper object
     * @throws NotMyConnectionDataException If data in the given connection info object pertains to a different connection type
     */
    protected UsbConnection(ConnectionInfo connectionInfo) throws NotMyConnectionDataException, ConnectionException {
        nativeUsbAdapter = new NativeUsbAdapter();
        handle = 0;
        temporaryReadBuffer = null;
        serialNumber = null;

        // This throws NotMyConnectionDataException rather than ConnectionException, marking the
        // data as belonging to another connection type.
        if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
            throw new NotMyConnectionDataException("Invalid OS");
        }

        String data = connectionInfo.getMyData();
        // Accepts an optional "USB_DIRECT:" prefix in any case, followed by text without colons.
        // For example, "usb_direct:ZDesigner 140XI (USB)" leaves "ZDesigner 140XI (USB)" after the
        // prefix.
        String dataPattern = "^\\s*((?i)" + getConnectionBuilderPrefix() + ":)?([^:]+)\\s*$";
        List<String> matches = RegexUtil.getMatches(dataPattern, data);
        if(matches.isEmpty()) {
            throw new NotMyConnectionDataException("USB Connection doesn't understand " + data);
        } else {
            // The raw data is kept as the name unless a match below replaces it. Index 2 holds the
            // part after the prefix.
            symbolicName = data;
            if (matches.size() > 2) {
                symbolicName = matches.get(2);
            }

            DiscoveredUsbPrinter[] availablePrinters = getZebraUsbPrinters();

            // Every discovered printer is opened and queried. Each check overwrites symbolicName,
            // so the last printer that matches wins. Both the raw data and the part after the
            // prefix are compared against the unique id and the product name.
            for (DiscoveredUsbPrinter discoveredPrinter : availablePrinters) {
                Connection l_comm = discoveredPrinter.getConnection();
                l_comm.open();
                try {
                    //First, check if we got “data” in a unique identifier form (like 473743722)
                    String l_uniqueID = SGD.GET("device.unique_id", l_comm);

                    if (l_uniqueID.equalsIgnoreCase(data)) {
                        symbolicName = discoveredPrinter.toString();
                    }

                    if (matches.size() > 2) {
                        if (l_uniqueID.equalsIgnoreCase(matches.get(2))) {
                            symbolicName = discoveredPrinter.toString();
                        }
                    }

                    //Else the data could be something like "ZDesigner 140XI (USB)"
                    //Get the device.product_name, check if it is the same as data
                    //If it is a match, update the symbolicName of the printer
                    String l_productName = SGD.GET("device.product_name", l_comm);

                    if (l_productName.equalsIgnoreCase(data)) {
                        symbolicName = discoveredPrinter.toString();
                    }

                    if (matches.size() > 2) {
                        if (l_productName.equalsIgnoreCase(matches.get(2))) {
                            symbolicName = discoveredPrinter.toString();
                        }
                    }
                } finally {
                    l_comm.close();
                }
            }
            // The serial number is loaded from the resolved name, not from the input string.
            storeSerialNumber(symbolicName);
        }

        // This path always uses the default timing, with no way to pass custom values.
        this.maxTimeoutForRead = ConnectionInfo.DEFAULT_MAX_TIMEOUT_FOR_READ;
        this.timeToWaitForMoreData = ConnectionInfo.DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA;
    }

    /**
     * Returns the list of available Usb printers
     *
     * @return an array of available printers
     */
    protected DiscoveredUsbPrinter[] getZebraUsbPrinters() throws ConnectionException {
        return UsbDiscoverer.getZebraUsbPrinters();
    }

    @Override
    public String getSimpleConnectionName() {
        // This may hold the model instead of a serial number; see storeSerialNumber.
        return this.serialNumber;
    }

    @Override
    public void open() throws ConnectionException {
        if(this.nativeUsbAdapter == null) {
            throw new ConnectionException("Failed to instantiate printer ");
        }
        if(!NativeUsbAdapter.isDriverLoaded) {
            throw new UsbNativeCodeConnectionException("The native code dll is not loaded.");
        }
        // A handle of 0 means the open failed. Every I/O method treats a 0 handle as "not open".
        this.handle = this.nativeUsbAdapter.Open(this.symbolicName);

        if(this.handle == 0) {
            throw new ConnectionException("Could not connect to device: " + this.symbolicName);
        } else {
            isConnected = true;
        }
    }

    @Override
    public void close() throws ConnectionException {
        if(this.nativeUsbAdapter == null) {
            throw new ConnectionException("Failed to instantiate printer ");
        }
        if(!NativeUsbAdapter.isDriverLoaded) {
            throw new UsbNativeCodeConnectionException("The native code dll is not loaded.");
        }
        this.nativeUsbAdapter.Close(handle);
        // Resetting the handle makes later reads and writes fail with "not open" instead of using
        // a closed handle.
        this.handle = 0;

        isConnected = false;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws ConnectionException {
        if(this.nativeUsbAdapter == null) {
            throw new ConnectionException("Failed to instantiate printer ");
        }
        if(!NativeUsbAdapter.isDriverLoaded) {
            throw new UsbNativeCodeConnectionException("The native code dll is not loaded.");
        }
        if(handle == 0) {
            throw new ConnectionException("The connection is not open");
        }

        int bytesWritten = 0;

        // A null or empty buffer writes nothing and returns without error. In that case offset and
        // length are ignored.
        if (null != buffer && buffer.length > 0) {
            try {
                byte[] sendingBytes = new byte[length];
                // An out-of-range offset or length throws inside the try block and is rethrown as
                // ConnectionException.
                System.arraycopy(buffer, offset, sendingBytes, 0, length);
                bytesWritten = this.nativeUsbAdapter.Write(handle, sendingBytes, length);
            } catch (Exception ex) {
                String msg = "JNI Exception: " + ex.getLocalizedMessage();
                throw new ConnectionException(msg);
            }

            // Only a count of zero or less is an error. Any positive count is accepted.
            if (bytesWritten <= 0) {
                throw new ConnectionException("Error writing to connection: " + this.serialNumber);
            }
        }
    }

    @Override
    public int readChar() throws ConnectionException {
        // Returns -1 when the connection is not open or no byte arrives.
        if (isConnected) {
            byte[] inputBuffer = read(1);
            if (inputBuffer != null && inputBuffer.length !=0) {
                int d = inputBuffer[0];
                // Masking keeps the value in 0..255, so a 0xFF byte becomes 255 rather than -1,
                // which stays reserved for "no data".
                d = d & 0x00FF; //chop of signed bit.
                return d;
            }
        }
        return -1;
    }

    @Override
    public byte[] read(int length) throws ConnectionException {
        if(this.nativeUsbAdapter == null) {
            throw new ConnectionException("Failed to instantiate printer ");
        }
        if(!NativeUsbAdapter.isDriverLoaded) {
            throw new UsbNativeCodeConnectionException("The native code dll is not loaded.");
        }
        if(handle == 0) {
            throw new ConnectionException("The connection is not open");
        }

        byte[] result = null;

        //gather data so we know how much is in the driver buffer
        bytesAvailable();

        //now we have some bytes in the temporary buffer, we need to send the appropriate requested amount
        if (temporaryReadBuffer != null) {
            // Splits the buffer. With 10 bytes buffered and length 4, this returns 4 bytes and
            // keeps 6. A negative length or one of at least the buffered size returns everything
            // and clears the buffer. The result is null when nothing is buffered.
            if (length >= 0 && length < temporaryReadBuffer.length) {
                result = new byte[length];
                System.arraycopy(temporaryReadBuffer, 0, result, 0, length);

                byte[] temporaryBufferTemp = new byte[temporaryReadBuffer.length - length];
                System.arraycopy(temporaryReadBuffer, length, temporaryBufferTemp, 0, temporaryReadBuffer.length - length);
                temporaryReadBuffer = temporaryBufferTemp;
            } else {
                result = new byte[temporaryReadBuffer.length];
                System.arraycopy(temporaryReadBuffer, 0, result, 0, temporaryReadBuffer.length);
                temporaryReadBuffer = null;
            }
        }

        return result;
    }

    /**
     * Returns The manufacturer name of the usb printer
     */
    public String getManufacturer() throws ConnectionException {
        if(this.nativeUsbAdapter == null) {
            throw new ConnectionException("Failed to instantiate printer ");
        }
        if(!NativeUsbAdapter.isDriverLoaded) {
            throw new UsbNativeCodeConnectionException("The native code dll is not loaded.");
        }
        if(this.handle == 0) {
            throw new ConnectionException("The connection is not open");
        }
        try {
            return this.nativeUsbAdapter.GetManufacturer(handle);
        } catch (IOException ioException) {
            throw new ConnectionException(ioException.getMessage());
        }
    }

    /**
     * Returns the model name of the usb printer
     */
    public String getModel() throws ConnectionException {
        if(this.nativeUsbAdapter == null) {
            throw new ConnectionException("Failed to instantiate printer ");
        }
        if(!NativeUsbAdapter.isDriverLoaded) {
            throw new UsbNativeCodeConnectionException("The native code dll is not loaded.");
        }
        if(this.handle == 0) {
            throw new ConnectionException("The connection is not open");
        }
        try {
            return this.nativeUsbAdapter.GetModel(handle);
        } catch (IOException ioException) {
            throw new ConnectionException(ioException.getMessage());
        }
    }

    /**
     * Returns the printer name of the usb printer
     */
    public String getPrinterName() {
        return this.symbolicName;
    }

    @Override
    public int bytesAvailable() throws ConnectionException {
        try {
            int bytesAvailable = 0;

            // A non-empty buffer is reported without reading from the printer. An empty array is
            // refilled, but this call still returns 0.
            if (this.temporaryReadBuffer != null) {
                bytesAvailable = this.temporaryReadBuffer.length;

                // when the temporary read buffer is empty read from the
                // printer to refill the buffer
                if (bytesAvailable == 0) {
                    this.temporaryReadBuffer = this.readFromPrinter();
                }
            } else {
                // when the temporary read buffer is null store the data
                // temporarily and return the length of it
                this.temporaryReadBuffer = this.readFromPrinter();

                if (this.temporaryReadBuffer != null) {
                    bytesAvailable = this.temporaryReadBuffer.length;
                    // A reply of a single zero byte is treated as no data and discarded.
                    if (bytesAvailable == 1 && this.temporaryReadBuffer[0] == 0) {
                        bytesAvailable = 0;
                        this.temporaryReadBuffer = null;
                    }
                }
            }

            return bytesAvailable;
        } catch (Exception ex) {
            // Every failure, including the native-code checks in readFromPrinter, is rethrown as a
            // plain ConnectionException naming the symbolic name.
            throw new ConnectionException("Failed to read from the USB port: " + this.symbolicName);
        }
    }


    /**
     * Reads up to 1024 bytes from the printer and returns a copy of them, or null if nothing was read
     * or the connection is not open.
     * This method is used by bytesAvailable() to read from printer to see if there are any bytes returned.
     */
    private byte[] readFromPrinter() throws IOException, ConnectionException {
        if(this.nativeUsbAdapter == null) {
            throw new ConnectionException("Failed to instantiate printer ");
        }
        if(!NativeUsbAdapter.isDriverLoaded) {
            throw new UsbNativeCodeConnectionException("The native code dll is not loaded.");
        }
        // With no open handle this returns null instead of throwing.
        if(this.handle != 0) {
            // At most 1024 bytes are read per call. Larger replies arrive over later calls.
            byte[] printerResponse = this.nativeUsbAdapter.Read(this.handle, 1024);
            if(printerResponse != null) {
                byte[] returnedBuffer = new byte[printerResponse.length];
                System.arraycopy(printerResponse, 0, returnedBuffer, 0, printerResponse.length);
                return returnedBuffer;
            }
        }
        return null;
    }

    /**
     * Returns the connection builder prefix, for USB it is USB_DIRECT.
     *
     * @return string containing connection builder prefix.
     */
    private String getConnectionBuilderPrefix() {
        return "USB_DIRECT";
    }

    /**
     * String representation of USB_DIRECT:symbolicName
     */
    @Override
    public String toString() {
        // For example, "USB_DIRECT:" followed by the symbolic name.
        return getConnectionBuilderPrefix() + ":" + this.getPrinterName();
    }

    @Override
    public ConnectionReestablisher getConnectionReestablisher(long reestablishWaitTimeout) throws ConnectionException {
        return new UsbConnectionReestablisher(this, reestablishWaitTimeout);
    }
}
