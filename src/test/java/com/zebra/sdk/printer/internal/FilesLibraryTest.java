package com.zebra.sdk.printer.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.PrinterObjectProperties;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.printer.StorageInfo;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.util.internal.FileWrapper;
import com.zebra.sdk.util.internal.ZCRC16;

import standin.PrinterStandIn;

/**
 * The library's file calls against the printer stand-in, and the listing parsers, HZO unwrapping
 * and CISDF check values they rest on.
 */
public class FilesLibraryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PrinterStandIn printer;
    private String raw;
    private Connection connection;

    @Before
    public void startPrinter() throws Exception {
        printer = new PrinterStandIn(0, 0, -1);
        printer.start();
        raw = "127.0.0.1:" + printer.getRawPort();
    }

    @After
    public void stopPrinter() throws Exception {
        if (connection != null) {
            connection.close();
        }
        printer.stop();
    }

    private ZebraPrinterLinkOs open(String connectionString) throws Exception {
        connection = ConnectionBuilder.build(connectionString);
        connection.open();
        return ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connection));
    }

    @Test
    public void storedBytesAreListedMeasuredAndRestoredFromTheirDownloadableForm() throws Exception {
        ZebraPrinterLinkOs linkOs = open(raw);
        byte[] label = "^XA^FDstored^FS^XZ".getBytes();
        linkOs.storeFileOnPrinter(label, "E:LABEL.ZPL");
        linkOs.storeFileOnPrinter(new byte[] { 0, 1, 2 }, "R:DATA.GRF");
        assertArrayEquals(new String[] { "E:LABEL.ZPL" }, linkOs.retrieveFileNames(new String[] { "zpl" }));
        List<PrinterObjectProperties> objects = linkOs.retrieveObjectsProperties();
        CRC32 crc = new CRC32();
        crc.update(label);
        assertEquals(Arrays.asList("E:LABEL.ZPL " + label.length + " " + crc.getValue(), "R:DATA.GRF 3 139757951"), describe(objects));

        String drives = describeDrives(linkOs.getStorageInfo());
        assertEquals(String.format("E ONBOARD_FLASH %d true, R RAM %d false", (64L << 20) - label.length, (16L << 20) - 3), drives);
        connection.close();
        assertEquals(drives, describeDrives(open("TCP_STATUS:127.0.0.1:" + printer.getStatusPort()).getStorageInfo()));
        connection.close();

        linkOs = open(raw);
        byte[] download = linkOs.getPrinterDownloadableObjectFromPrinter("E:LABEL.ZPL");
        linkOs.deleteFile("E:LABEL.ZPL");
        assertArrayEquals(new String[] { "R:DATA.GRF" }, linkOs.retrieveFileNames());
        connection.write(download);
        assertArrayEquals(label, linkOs.getObjectFromPrinter("E:LABEL.ZPL"));
    }

    @Test
    public void filtersMatchEveryDriveWithoutOneAndStoreDerivesNames() throws Exception {
        File local = tmp.newFile("averyveryverylongname.jpeg");
        FileUtils.writeStringToFile(local, "jpeg", "UTF-8");
        PrinterUtil.storeFile(raw, local.getPath(), null);
        printer.storeFile("R:ONE.ZPL", new byte[1]);
        printer.storeFile("E:TWO.ZPL", new byte[1]);
        assertArrayEquals(new String[] { "E:AVERYVERYVERYLON.JPE" }, PrinterUtil.listFiles(raw, "E:*.JPE"));
        assertArrayEquals(new String[] { "E:TWO.ZPL", "R:ONE.ZPL" }, PrinterUtil.listFiles(raw, "*.zpl"));
        assertArrayEquals(new String[] { "R:ONE.ZPL" }, PrinterUtil.listFiles(raw, "r:o?e.*"));
        try {
            PrinterUtil.storeFile(raw, local.getPath(), "E:NOEXTENSION");
            fail();
        } catch (ZebraIllegalArgumentException e) {
            assertEquals(3, printer.getFileNames().size());
        }
    }

    @Test
    public void theThreeListingFormsAreParsed() throws Exception {
        FileUtilZpl util = new FileUtilZpl(null);
        String hzl = "<?xml version='1.0'?>\r\n<ZEBRA-ELTRON-PERSONALITY>\r\n"
                + "<OBJECT MEMORY-LOCATION=\"E\" TYPE=\"ZPL\" SIZE=\"12\">LABEL</OBJECT>\r\n</ZEBRA-ELTRON-PERSONALITY>\r\n";
        assertEquals(Arrays.asList("E:LABEL.ZPL 12 0"), describe(util.extractFilePropertiesFromDirResult(hzl).getObjectsProperties()));
        String json = "{\"file.drive_listing\":{\"R\":{\"LOGO.GRF\":{\"size\":7,\"crc32\":99}}}}";
        assertEquals(Arrays.asList("R:LOGO.GRF 7 99"), describe(util.extractFilePropertiesFromDirResult(json).getObjectsProperties()));
        String hw = "\u0002- DIR E:*.*\r\n*E:MY.FONT.TTF  1234\r\n-100 bytes free E:ONBOARD FLASH\r\n\u0003\r\n";
        assertEquals(Arrays.asList("E:MY.FONT.TTF 1234 0"), describe(util.extractFilePropertiesFromDirResult(hw).getObjectsProperties()));
    }

    @Test
    public void hzoDataUnwrapsWithEitherHeaderAndEncodingAndNeedsItsMarker() throws Exception {
        byte[] data = { '^', 'X', 'A', 0, (byte) 0xFF };
        for (boolean shortHeader : new boolean[] { true, false }) {
            byte[] header = DZHeader.getHeader(data, "E:LOGO.GRF", true, shortHeader);
            assertEquals(shortHeader ? FileWrapper.SIZE_OF_DZ_HEADER : FileWrapper.SIZE_OF_LINKOS_DZ_HEADER, header.length);
            byte[] object = Arrays.copyOf(header, header.length + data.length);
            System.arraycopy(data, 0, object, header.length, data.length);
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
            deflater.write(object);
            deflater.close();
            for (String text : new String[] { ":B64:" + Base64.getEncoder().encodeToString(object),
                    ":Z64:" + Base64.getEncoder().encodeToString(zipped.toByteArray()) }) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                FileWrapper.unwrapHZOResult(out, "E:LOGO.GRF", "<OBJECT-DATA>" + text + ":1A2B</OBJECT-DATA>");
                assertArrayEquals(text, data, out.toByteArray());
            }
            try {
                FileWrapper.unwrapHZOResult(new ByteArrayOutputStream(), "E:LOGO.GRF", "ab" + Base64.getEncoder().encodeToString(object) + ":1A2B");
                fail();
            } catch (ZebraIllegalArgumentException e) {
                assertEquals("Malformed response from printer for E:LOGO.GRF", e.getMessage());
            }
        }
    }

    @Test
    public void cisdfHeaderCarriesTheCrcAndChecksumOfTheData() throws Exception {
        byte[] check = "123456789".getBytes();
        assertEquals("31C3", ZCRC16.getCRC16ForCisdfHeader(check));
        assertEquals("31C3", ZCRC16.getCRC16ForZpl("123456789"));
        assertEquals("01DD", ZCRC16.getWChecksum(check));
        assertEquals("! CISDFRCRC16\r\n31C3\r\nR:AVERYLONGNAMEFOR.ZPL\r\n00000009\r\n01DD\r\n123456789\r\n\r\n",
                new String(FileWrapper.wrapFileWithCisdfHeader(check, "R:AVERYLONGNAMEFORAFILE.ZPL")));
    }

    private static List<String> describe(List<PrinterObjectProperties> objects) {
        PrinterFilePropertiesList list = new PrinterFilePropertiesList();
        list.addAll(objects);
        String[] names = list.getFileNamesFromProperties();
        for (int i = 0; i < names.length; i++) {
            names[i] += " " + objects.get(i).getFileSize() + " " + objects.get(i).getCrc32();
        }
        return Arrays.asList(names);
    }

    private static String describeDrives(List<StorageInfo> drives) {
        StringBuilder text = new StringBuilder();
        for (StorageInfo drive : drives) {
            text.append(text.length() > 0 ? ", " : "").append(drive.driveLetter).append(' ').append(drive.driveType).append(' ')
                    .append(drive.bytesFree).append(' ').append(drive.isPersistent);
        }
        return text.toString();
    }
}
