package com.zebra.sdk.util.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads local files.
 */
public class FileReader {

    private FileReader() {
    }

    /**
     * Reads a whole file.
     *
     * @param filePath The path of the file.
     * @return The file contents.
     * @throws ZebraIllegalArgumentException The file could not be read.
     */
    public static byte[] toByteArray(String filePath) throws ZebraIllegalArgumentException {
        try {
            return Files.readAllBytes(Paths.get(filePath));
        } catch (IOException e) {
            throw new ZebraIllegalArgumentException("Could not read " + filePath + ": " + e.getMessage());
        }
    }
}
