package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.util.internal.Base64;
import com.zebra.sdk.util.internal.FileWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Unwraps the data of a ~DZ download command, giving the file contents.
 */
public class DZ_UnwrapperStream extends InputStream {

    private final InputStream sourceStream;

    private InputStream contents;

    /**
     * Creates the stream over its source.
     *
     * @param sourceStream The stream to convert.
     * @throws IOException The source could not be read.
     */
    public DZ_UnwrapperStream(InputStream sourceStream) throws IOException {
        this.sourceStream = sourceStream;
    }

    /**
     * On the first call the whole command is read: its :B64: or :Z64: data up to the last ':'
     * (the CRC follows) is decoded and the download header stripped.
     */
    @Override
    public int read() throws IOException {
        if (contents == null) {
            DZ_DataProviderStream dzStream = new DZ_DataProviderStream(sourceStream);
            byte[] data = IOUtils.toByteArray(dzStream);
            DataFormatSpecifier format = dzStream.getDataFormatSpecifier();
            if (format != DataFormatSpecifier.RAW_BINARY) {
                String text = new String(data, "ISO-8859-1");
                int end = text.lastIndexOf(':');
                data = Base64.decode(end < 0 ? text : text.substring(0, end), format == DataFormatSpecifier.MIME_COMPRESSED);
            }
            String name = dzStream.getFilenameOnPrinter();
            if (data == null || data.length <= FileWrapper.SIZE_OF_DZ_HEADER) {
                throw new IOException("Malformed response from printer for " + name);
            }
            contents = new ByteArrayInputStream(FileWrapper.stripDzHeaderFromObjectData(name, data));
        }
        return contents.read();
    }
}
