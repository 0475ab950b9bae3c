package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;

/**
 * Adapter to the native USB library (Windows only), NativeUsbAdapter.dll on the library path.
 */
public class NativeUsbAdapter {

    /**
     * True once the native library is loaded.
     */
    public static boolean isDriverLoaded = false;

    static {
        // Only Windows has the native USB library; elsewhere, or when it cannot be found, every
        // caller sees isDriverLoaded false.
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            try {
                System.loadLibrary("NativeUsbAdapter");
                isDriverLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                // not found: USB connections report "The native code dll is not loaded."
            }
        }
    }

    /**
     * Creates an adapter; its methods need the native library (see isDriverLoaded).
     */
    public NativeUsbAdapter() {
    }

    /**
     * Opens the device.
     *
     * @param symbolicName the device's symbolic name
     * @return the handle, 0 on failure
     * @throws ConnectionException if the device cannot be opened
     */
    public native int Open(String symbolicName) throws ConnectionException;

    /**
     * Closes the device.
     *
     * @param handle the handle from Open
     * @throws ConnectionException if the device cannot be closed
     */
    public native void Close(int handle) throws ConnectionException;

    /**
     * Returns the IEEE 1284 device id, e.g. "MFG:..;MDL:..;CMD:..;SN:..".
     *
     * @param handle the handle from Open
     * @return the device id
     */
    public native String GetDeviceIDString(int handle);

    /**
     * Writes to the device.
     *
     * @param handle the handle from Open
     * @param data the bytes to write
     * @param length the number of bytes to write
     * @return the number of bytes written, 0 or less on error
     */
    public native int Write(int handle, byte[] data, int length);

    /**
     * Reads from the device.
     *
     * @param handle the handle from Open
     * @param maxBytes the largest number of bytes to read
     * @return the bytes read, or null if none
     * @throws IOException if the read fails
     */
    public native byte[] Read(int handle, int maxBytes) throws IOException;

    /**
     * Returns the device's manufacturer.
     *
     * @param handle the handle from Open
     * @return the manufacturer
     * @throws IOException if the device cannot be queried
     */
    public native String GetManufacturer(int handle) throws IOException;

    /**
     * Lists the USB printers attached now.
     *
     * @return the printers' symbolic names, none if no printer is attached
     */
    public native String[] GetPrinterSymbolicNames();

    /**
     * Returns the device's model.
     *
     * @param handle the handle from Open
     * @return the model
     * @throws IOException if the device cannot be queried
     */
    public native String GetModel(int handle) throws IOException;
}
