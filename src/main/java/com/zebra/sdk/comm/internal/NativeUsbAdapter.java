package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;

/**
 * Adapter to the native USB library (Windows only).
 */
public class NativeUsbAdapter {

    /**
     * True once the native library is loaded.
     */
    public static boolean isDriverLoaded = false;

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
    public int Open(String symbolicName) throws ConnectionException {
        throw new UnsupportedOperationException();
    }

    /**
     * Closes the device.
     *
     * @param handle the handle from Open
     * @throws ConnectionException if the device cannot be closed
     */
    public void Close(int handle) throws ConnectionException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the IEEE 1284 device id, e.g. "MFG:..;MDL:..;CMD:..;SN:..".
     *
     * @param handle the handle from Open
     * @return the device id
     */
    public String GetDeviceIDString(int handle) {
        throw new UnsupportedOperationException();
    }

    /**
     * Writes to the device.
     *
     * @param handle the handle from Open
     * @param data the bytes to write
     * @param length the number of bytes to write
     * @return the number of bytes written, 0 or less on error
     */
    public int Write(int handle, byte[] data, int length) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads from the device.
     *
     * @param handle the handle from Open
     * @param maxBytes the largest number of bytes to read
     * @return the bytes read, or null if none
     * @throws IOException if the read fails
     */
    public byte[] Read(int handle, int maxBytes) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the device's manufacturer.
     *
     * @param handle the handle from Open
     * @return the manufacturer
     * @throws IOException if the device cannot be queried
     */
    public String GetManufacturer(int handle) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the device's model.
     *
     * @param handle the handle from Open
     * @return the model
     * @throws IOException if the device cannot be queried
     */
    public String GetModel(int handle) throws IOException {
        throw new UnsupportedOperationException();
    }
}
