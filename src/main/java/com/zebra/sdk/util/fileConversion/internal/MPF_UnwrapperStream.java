package com.zebra.sdk.util.fileConversion.internal;

import java.io.IOException;
import java.io.InputStream;

/**
 * Unwraps a multipart form reply, giving the file contents.
 */
public class MPF_UnwrapperStream extends InputStream {

    private final InputStream sourceStream;

    /**
     * Creates the stream over its source.
     *
     * @param sourceStream The stream to convert.
     * @throws IOException The source could not be read.
     */
    public MPF_UnwrapperStream(InputStream sourceStream) throws IOException {
        this.sourceStream = sourceStream;
    }

    @Override
    public int read() throws IOException {
        throw new UnsupportedOperationException();
    }
}
