package com.zebra.sdk.util.fileConversion.internal;

import java.io.IOException;
import java.io.InputStream;

/**
 * Unwraps the data of a ~DZ download command, giving the file contents.
 */
public class DZ_UnwrapperStream extends InputStream {

    private final InputStream sourceStream;

    /**
     * Creates the stream over its source.
     *
     * @param sourceStream The stream to convert.
     * @throws IOException The source could not be read.
     */
    public DZ_UnwrapperStream(InputStream sourceStream) throws IOException {
        this.sourceStream = sourceStream;
    }

    @Override
    public int read() throws IOException {
        throw new UnsupportedOperationException();
    }
}
