package com.zebra.sdk.util.fileConversion.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;

/**
 * Unwraps a multipart form reply, giving the file contents.
 */
public class MPF_UnwrapperStream extends InputStream {

    private final InputStream sourceStream;

    private InputStream contents;

    /**
     * Creates the stream over its source.
     *
     * @param sourceStream The stream to convert.
     * @throws IOException The source could not be read.
     */
    public MPF_UnwrapperStream(InputStream sourceStream) throws IOException {
        this.sourceStream = sourceStream;
    }

    /**
     * On the first call the whole body is read; the stream gives the first part's content, from
     * after the blank line that ends its headers to the line break before the next boundary line.
     */
    @Override
    public int read() throws IOException {
        if (contents == null) {
            byte[] body = IOUtils.toByteArray(sourceStream);
            String text = new String(body, "ISO-8859-1");
            int boundaryEnd = text.indexOf("\r\n");
            int start = text.indexOf("\r\n\r\n");
            int end = boundaryEnd < 0 || start < 0 ? -1 : text.indexOf("\r\n" + text.substring(0, boundaryEnd), start + 4);
            if (end < 0) {
                throw new IOException("Malformed multipart reply from printer");
            }
            contents = new ByteArrayInputStream(Arrays.copyOfRange(body, start + 4, end));
        }
        return contents.read();
    }
}
