package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.util.internal.PrinterFileMetadata;

import java.io.InputStream;

/**
 * Base of the streams that decorate a source stream holding a printer file and describe that
 * file with a {@link PrinterFileMetadata}.
 */
public abstract class StreamDecoratorBase extends InputStream {

    /**
     * The decorated stream.
     */
    protected InputStream sourceStream;

    /**
     * Returns the metadata of the file this stream provides.
     *
     * @return The file metadata.
     */
    public abstract PrinterFileMetadata getPrinterFileMetadata();
}
