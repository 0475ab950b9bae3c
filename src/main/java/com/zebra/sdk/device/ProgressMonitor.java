package com.zebra.sdk.device;

/**
 * Receives progress reports while data is sent to a device.
 */
public interface ProgressMonitor {

    /**
     * Called as data is written.
     *
     * @param bytesWritten The number of bytes written so far.
     * @param totalBytes The total number of bytes to write.
     */
    void updateProgress(int bytesWritten, int totalBytes);
}
