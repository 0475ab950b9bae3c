package com.zebra.sdk.util.fileConversion.internal;

import java.io.IOException;
import java.io.InputStream;

/**
 * Converts the reply of a ~HZO command into a ~DZ download command.
 */
public class HzoToDzConverterStream extends InputStream {

    private final InputStream sourceStream;

    /**
     * Creates the stream over its source.
     *
     * @param sourceStream The stream to convert.
     * @throws IOException The source could not be read.
     */
    public HzoToDzConverterStream(InputStream sourceStream) throws IOException {
        this.sourceStream = sourceStream;
    }

    @Override
    public int read() throws IOException {
        throw new UnsupportedOperationException();
    }
}
