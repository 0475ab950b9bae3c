package com.zebra.sdk.util.internal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

/**
 * Reads entries of a zip file, such as a printer profile or backup.
 */
public class ZipUtil {

    private final String zipFilePath;

    /**
     * Opens a zip file for reading.
     *
     * @param zipFilePath The path of the zip file.
     * @throws FileNotFoundException The file does not exist.
     */
    public ZipUtil(String zipFilePath) throws FileNotFoundException {
        if (!new File(zipFilePath).isFile()) {
            throw new FileNotFoundException("File " + zipFilePath + " does not exist");
        }
        this.zipFilePath = zipFilePath;
    }

    /**
     * Returns the contents of one entry.
     *
     * @param entryName The entry name, e.g. "profileSupplement.txt".
     * @return The entry's contents, or an empty array if the zip has no such entry.
     * @throws IOException The zip file could not be read.
     */
    public byte[] extractEntry(String entryName) throws IOException {
        ZipFile zipFile = new ZipFile(zipFilePath);
        try {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                return new byte[0];
            }
            InputStream in = zipFile.getInputStream(entry);
            try {
                return IOUtils.toByteArray(in);
            } finally {
                in.close();
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * Returns the names of all entries, in the order the zip holds them.
     *
     * @return The entry names.
     * @throws IOException The zip file could not be read.
     */
    public List<String> getEntryNames() throws IOException {
        ZipFile zipFile = new ZipFile(zipFilePath);
        try {
            List<String> names = new ArrayList<String>();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                names.add(entries.nextElement().getName());
            }
            return names;
        } finally {
            zipFile.close();
        }
    }
}
