package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.util.internal.FileWrapper;
import com.zebra.sdk.util.internal.ZPLUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * Converts the reply of a ~HZO command into a ~DZ download command. The reply's OBJECT-DATA
 * element names the object (MEMORY-LOCATION, NAME, TYPE) and holds its data as
 * {@code :Z64:<data>:<crc>} (or {@code :B64:}); the result is
 * {@code ~DZ<drive>:<name>.<type>,<size of the decoded data>,:Z64:<data>:<crc>}, as
 * {@link DZ_DataProviderStream} reads it.
 */
public class HzoToDzConverterStream extends InputStream {

    private static final Pattern OBJECT_DATA = Pattern.compile(":[BZ]64:[^:<]*:[0-9A-Fa-f]{4}");

    private final InputStream sourceStream;

    private final InputStream convertedStream;

    /**
     * Creates the stream over its source, reading the whole ~HZO reply.
     *
     * @param sourceStream The stream to convert.
     * @throws IOException The source could not be read, or it holds no object.
     */
    public HzoToDzConverterStream(InputStream sourceStream) throws IOException {
        this.sourceStream = sourceStream;
        String reply = IOUtils.toString(sourceStream, "ISO-8859-1");
        Matcher data = OBJECT_DATA.matcher(reply);
        byte[] decoded = FileWrapper.decodeHZOData(reply);
        String drive = attribute(reply, "MEMORY-LOCATION");
        String name = attribute(reply, "NAME");
        String type = attribute(reply, "TYPE");
        if (!data.find() || decoded == null || drive == null || name == null || type == null) {
            throw new IOException("The printer's reply holds no object");
        }
        String command = ZPLUtilities.ZPL_INTERNAL_COMMAND_PREFIX + "DZ" + drive.replace(":", "") + ":" + name + "." + type
                + ZPLUtilities.ZPL_INTERNAL_DELIMITER + decoded.length + ZPLUtilities.ZPL_INTERNAL_DELIMITER + data.group();
        this.convertedStream = new ByteArrayInputStream(command.getBytes("ISO-8859-1"));
    }

    private static String attribute(String reply, String name) {
        Matcher matcher = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(reply);
        return matcher.find() ? matcher.group(1) : null;
    }

    @Override
    public int read() throws IOException {
        return convertedStream.read();
    }

    @Override
    public void close() throws IOException {
        sourceStream.close();
    }
}
