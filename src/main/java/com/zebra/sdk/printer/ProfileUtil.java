package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Creates and loads profiles and backups (zip files of a printer's settings and files).
 */
public interface ProfileUtil {

    /**
     * Saves the printer's settings and files as a backup.
     *
     * @param fileName path of the zip file to write
     * @throws IOException if the file cannot be written
     * @throws ZebraIllegalArgumentException if the printer's reply cannot be read
     * @throws ConnectionException if the printer cannot be reached
     */
    void createBackup(String fileName) throws IOException, ZebraIllegalArgumentException, ConnectionException;

    /**
     * Saves the printer's settings and files as a profile.
     */
    void createProfile(String fileName) throws IOException, ZebraIllegalArgumentException, ConnectionException;

    /**
     * Writes the printer's profile to a stream.
     */
    void createProfile(OutputStream os) throws IOException, ZebraIllegalArgumentException, ConnectionException;

    /**
     * Applies a profile to the printer.
     *
     * @param fileName path of the profile
     * @throws IOException if the file cannot be read
     * @throws ConnectionException if the printer cannot be reached
     */
    void loadProfile(String fileName) throws IOException, ConnectionException;

    /**
     * Applies a profile to the printer after deleting the files the option names.
     */
    void loadProfile(String fileName, FileDeletionOption fileDeletionOption, boolean download)
            throws IOException, ConnectionException;

    /**
     * Applies a backup to the printer.
     */
    void loadBackup(String fileName) throws IOException, ConnectionException;

    /**
     * Applies a backup to the printer, with or without its files.
     */
    void loadBackup(String fileName, boolean includeFiles) throws IOException, ConnectionException;
}
