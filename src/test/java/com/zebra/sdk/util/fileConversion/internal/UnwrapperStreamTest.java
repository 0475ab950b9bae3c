/*
 * Tests build printer replies of the form ~DZ name, data length, prefix, Base64 data and a
 * trailing :1A2B field. They check that DZ_UnwrapperStream removes the encoding, any zlib layer
 * and the header, and that MPF_UnwrapperStream gives only the content of a multipart part.
 */
package com.zebra.sdk.util.fileConversion.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import com.zebra.sdk.printer.internal.MultipartFormReceiverStream;

/**
 * What the ~DZ and multipart unwrappers give from a printer's reply.
 */
public class UnwrapperStreamTest {

    /**
     * ISO-8859-1 maps each byte to one char, so binary bytes such as 0x80 compare exactly.
     */
    private static String unwrap(InputStream stream) throws IOException {
        return new String(IOUtils.toByteArray(stream), "ISO-8859-1");
    }

    /**
     * The length field is the byte count of the data before Base64 encoding.
     */
    private static InputStream dz(String name, String prefix, byte[] data) {
        return new ByteArrayInputStream(("~DZ" + name + "," + data.length + "," + prefix
                + java.util.Base64.getEncoder().encodeToString(data) + ":1A2B").getBytes());
    }

    @Test
    public void dzDataLosesItsBase64ZlibAndHeaderOfEitherLength() throws Exception {
        // 16 bytes: 8-character name, byte 8 = 0
        byte[] shortHeader = "A       \0\0\0\0\0\0\0\0^FO1,1^FS".getBytes("ISO-8859-1");
        // The :Z64: case deflates header plus payload, so only the 9 bytes after the 16-byte
        // header are expected.
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(zlib);
        deflater.write(shortHeader);
        deflater.close();
        assertEquals("^FO1,1^FS", unwrap(new DZ_UnwrapperStream(dz("E:A.ZPL", ":Z64:", zlib.toByteArray()))));

        // 24 bytes: 16-character name, space-padded
        byte[] linkOsHeader = "LOGO            \0\0\0\0\0\0\0\0\u0080\u0040".getBytes("ISO-8859-1");
        // Uncompressed :B64: with the 24-byte header yields just the two bytes after it.
        assertEquals("\u0080\u0040", unwrap(new DZ_UnwrapperStream(dz("E:LOGO.GRF", ":B64:", linkOsHeader))));

        // a payload shorter than a :B64: prefix is raw data
        assertEquals("ab", unwrap(new DZ_DataProviderStream(new ByteArrayInputStream("~DZE:A.ZPL,2,ab".getBytes()))));

        try {
            // Four zero bytes, fewer than either header holds, are rejected with an IOException
            // whose message names the file.
            unwrap(new DZ_UnwrapperStream(dz("E:A.ZPL", ":B64:", new byte[4])));
            fail();
        } catch (IOException e) {
            assertEquals("Malformed response from printer for E:A.ZPL", e.getMessage());
        }
    }

    @Test
    public void multipartUnwrapperGivesThePartContentOnly() throws Exception {
        // One form-data part with boundary xyz; the expected output omits the part headers, the
        // CRLF before the boundary and the closing boundary.
        String body = "--xyz\r\nContent-Disposition: form-data; name=\"file\"; filename=\"A.ZPL\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n^FO1,1^FS\r\n--xyz--\r\n";
        InputStream received = new MultipartFormReceiverStream(new ByteArrayInputStream(body.getBytes("ISO-8859-1")));
        assertEquals("^FO1,1^FS", unwrap(new MPF_UnwrapperStream(received)));
    }
}
