package com.zebra.sdk.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.io.SequenceInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.ZebraImageFactory;
import com.zebra.sdk.graphics.ZebraImageI;

import standin.PrinterStandIn;

/**
 * The image and stored-format calls of the Link-OS printer against the printer stand-in.
 */
public class ImageAndFormatJobsTest {

    /**
     * The stored graphic expected from the setup logo: 10 pixels round up to 2 bytes per row, and
     * 3 rows give 6 bytes.
     */
    private static final byte[] LOGO_BITS = {(byte) 0x80, 0x40, 0, 0, 0, (byte) 0x80};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PrinterStandIn standIn;
    private Connection connection;
    private ZebraPrinterLinkOs printer;
    private String logo;

    @Before
    public void start() throws Exception {
        standIn = new PrinterStandIn(0, 0, -1);
        standIn.start();
        printer = open("TCP:127.0.0.1:" + standIn.getRawPort());
        // 10 x 3: row 0 black at x 0 and 9; row 1 transparent black (white); row 2 dark gray at
        // x 8 (black), light gray at x 1 (white)
        BufferedImage image = new BufferedImage(10, 3, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 10; x++) {
            image.setRGB(x, 0, x == 0 || x == 9 ? 0xFF000000 : 0xFFFFFFFF);
            image.setRGB(x, 2, x == 8 ? 0xFF646464 : x == 1 ? 0xFFC8C8C8 : 0xFFFFFFFF);
        }
        logo = tmp.newFile("logo.png").getPath();
        ImageIO.write(image, "png", new File(logo));
    }

    /**
     * Stores the connection in the field so teardown closes whichever connection was opened last.
     */
    private ZebraPrinterLinkOs open(String address) throws Exception {
        connection = ConnectionBuilder.build(address);
        connection.open();
        return ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connection));
    }

    @After
    public void stop() throws Exception {
        connection.close();
        standIn.stop();
    }

    /** Waits until the stand-in has printed count labels and returns the last. */
    private String label(int count) throws InterruptedException {
        // Polls up to 100 × 50 ms = 5 s. The assertion after it then requires exactly count
        // entries, so an extra label also fails.
        for (int i = 0; i < 100 && standIn.getPrintLog().size() < count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, standIn.getPrintLog().size());
        return standIn.getPrintLog().get(count - 1);
    }

    @Test
    public void printImageSendsTheOneBitImageAsAGraphicField() throws Exception {
        printer.printImage(logo, 10, 20);
        // In ^GFA,6,6,2 the totals are the 6 bytes of LOGO_BITS and 2 is the bytes per row.
        assertEquals("^XA^FO10,20^GFA,6,6,2,804000000080^FS^XZ", label(1));

        // scaled three times wide, twice high, inside a format the caller opens and closes
        BufferedImage black = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        printer.sendCommand("^XA");
        // Scales the 3 × 2 image to 9 × 4; 9 pixels need 2 bytes per row, and 4 rows give the 8
        // bytes in ^GFA,8,8,2. The true flag leaves out ^XA/^XZ, so the commands before and after
        // make the single label.
        printer.printImage(ZebraImageFactory.getImage(tmpImage(black)), 0, 0, 9, 4, true);
        printer.sendCommand("^XZ");
        assertEquals("^XA^FO0,0^GFA,8,8,2,FF80FF80FF80FF80^FS^XZ", label(2));
    }

    private String tmpImage(BufferedImage image) throws IOException {
        File file = tmp.newFile();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    @Test
    public void storeImageHoldsTheGraphicScaledToFitWithin() throws Exception {
        printer.storeImage("E:LOGO.GRF", logo, 0, 0);
        // The test expects a name without a drive to be stored on R: with a .GRF extension, scaled
        // to fit 5 × 5.
        printer.storeImage("HALF.PNG", logo, 5, 5);
        printer.sendCommand("^XA^FO0,0^XGE:LOGO.GRF,1,1^FS^XZ");
        // Waiting for this label ensures both stores were handled before the files are read.
        label(1);
        assertArrayEquals(LOGO_BITS, standIn.getFile("E:LOGO.GRF"));
        assertEquals(2, standIn.getFile("R:HALF.GRF").length);
        try {
            // "E:" has a drive but no name or extension, so it must be rejected before anything is
            // sent.
            printer.storeImage("E:", logo, 0, 0);
            fail();
        } catch (com.zebra.sdk.device.ZebraIllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("name and extension"));
        }
    }

    @Test
    public void printStoredFormatFillsTheFieldsInTheEncoding() throws Exception {
        printer.sendCommand("^XA^DFE:A.ZPL^FS^FO20,20^A0N,30,30^FN1\"Name\"^FS^FO20,60^FN2^FDdef^FS^XZ");
        // Array entry 0 fills field 1; field 2 keeps its stored ^FDdef.
        printer.printStoredFormat("E:A.ZPL", new String[] {"Ann"});
        assertEquals("^XA^FO20,20^A0N,30,30^FDAnn^FS^FO20,60^FDdef^FS^XZ", label(1));
        Map<Integer, String> fields = new HashMap<Integer, String>();
        fields.put(2, "Z\u00fcrich");
        // Only field 2 gets data here, so ^FN1 and its name are removed with nothing in their
        // place. The ü must arrive encoded in ISO-8859-1.
        printer.printStoredFormat("E:A.ZPL", fields, "ISO-8859-1");
        assertEquals("^XA^FO20,20^A0N,30,30^FS^FO20,60^FDZ\u00fcrich^FS^XZ", label(2));
    }

    @Test
    public void storedFormatIsReadBackDescribedAndPrintedWithGraphics() throws Exception {
        String format = "^DFE:A.ZPL^FS^FO20,20^A0N,30,30^FN1\"Name\"^FS^FO20,60^XG^FN2,1,1^FS^FO0,0^FDSay \"hi\"^FS^FN3^FDdef^FS";
        printer.sendCommand("^XA" + format + "^XZ");
        assertEquals("^XA" + format + "^XZ", new String(printer.retrieveFormatFromPrinter("E:A.ZPL")));
        FieldDescriptionData[] fields = printer.getVariableFields("E:A.ZPL");
        // Fields 1, 2 and 3 are found, in order of their ^FN numbers. Field 2 has no quoted name,
        // so its name is null.
        assertEquals(3, fields.length);
        assertEquals("Name", fields[0].fieldName);
        assertEquals(Integer.valueOf(2), fields[1].fieldNumber);
        assertEquals(null, fields[1].fieldName);

        Map<Integer, ZebraImageI> images = new HashMap<Integer, ZebraImageI>();
        images.put(2, ZebraImageFactory.getImage(logo));
        Map<Integer, String> data = new HashMap<Integer, String>();
        data.put(1, "Bo");
        // The image for field 2 is stored as R:SDK01.GRF and the ^XG^FN2 reference is replaced by
        // that name. Field 3 gets no data and keeps its ^FDdef.
        printer.printStoredFormatWithVarGraphics("E:A.ZPL", images, data);
        assertEquals("^XA^FO20,20^A0N,30,30^FDBo^FS^FO20,60^XGR:SDK01.GRF,1,1^FS^FO0,0^FDSay \"hi\"^FS^FDdef^FS^XZ", label(1));
        assertArrayEquals(LOGO_BITS, standIn.getFile("R:SDK01.GRF"));

        // field 1 after field 12, stored data equal to an earlier fixed text, quoted texts alike, no data for field 5
        printer.sendCommand("^XA^DFE:B.ZPL^FS^FO0,0^FN12^FS^FO0,30^FDdef^FS^FO20,60^XG^FN1\"Logo\",1,1^FS"
                + "^FO0,90^FDsee \"Logo\"^FS^FN3^FDdef^FS^FN5\"Note\"^FS^XZ");
        // Moves the logo to field 1, which in format B is the graphic field.
        images.put(1, images.remove(2));
        // The "$" checks that data is put in literally and not read as a replacement pattern.
        data.put(12, "a$1");
        printer.printStoredFormatWithVarGraphics("E:B.ZPL", images, data);
        // Field 5 has a name but no data and is expected as an empty ^FD^FS. The earlier quoted
        // "Logo" in fixed text stays untouched.
        assertEquals("^XA^FO0,0^FDa$1^FS^FO0,30^FDdef^FS^FO20,60^XGR:SDK01.GRF,1,1^FS^FO0,90^FDsee \"Logo\"^FS^FDdef^FS^FD^FS^XZ", label(2));

        // A missing format yields no fields, but retrieving it throws.
        assertEquals(0, printer.getVariableFields("E:NONE.ZPL").length);
        try {
            printer.retrieveFormatFromPrinter("E:NONE.ZPL");
            fail();
        } catch (ConnectionException e) {
            // unknown format
        }
    }

    @Test
    public void fontsAreStoredWithTheirBytes() throws Exception {
        // CR, LF and 0xFF bytes check that the font is stored byte for byte with no line-ending or
        // sign changes.
        byte[] font = {0, 1, 2, '\r', '\n', (byte) 0xFF};
        File file = tmp.newFile("f.ttf");
        FileUtils.writeByteArrayToFile(file, font);
        // The name given without an extension is expected to be stored as E:MYFONT.TTF.
        printer.downloadTtfFont(file.getPath(), "E:MYFONT");
        // a stream that cannot be marked is read into memory first
        printer.downloadTteFont(new PushbackInputStream(new ByteArrayInputStream(font)), "E:OTHER.TTF");
        // one that has nothing available between its parts
        printer.downloadTtfFont(new SequenceInputStream(new ByteArrayInputStream(font, 0, 3), new ByteArrayInputStream(font, 3, 3)), "E:PARTS.TTF");
        // A label sent after the three downloads signals that they have all been handled.
        printer.sendCommand("^XA^XZ");
        label(1);
        assertArrayEquals(font, standIn.getFile("E:MYFONT.TTF"));
        assertArrayEquals(font, standIn.getFile("E:OTHER.TTE"));
        assertArrayEquals(font, standIn.getFile("E:PARTS.TTF"));
    }

    @Test
    public void imagesAreRejectedInLinePrintModeAndOverTheStatusChannel() throws Exception {
        try {
            // A missing image file must fail with an IOException naming that file.
            printer.printImage(tmp.getRoot() + "/none.png", 0, 0);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("none.png"));
        }
        connection.close();
        // The status channel refuses image printing with a ConnectionException.
        printer = open("TCP_STATUS:127.0.0.1:" + standIn.getStatusPort());
        try {
            printer.printImage(logo, 10, 20);
            fail();
        } catch (ConnectionException e) {
            assertEquals("Operation cannot be performed over the status channel", e.getMessage());
        }
        connection.close();
        // The language is set before reopening, so the factory detects line print mode for the new
        // printer.
        standIn.setSetting("device.languages", "line_print");
        printer = open("TCP:127.0.0.1:" + standIn.getRawPort());
        try {
            printer.printStoredFormat("E:A.ZPL", new String[] {"Ann"});
            fail();
        } catch (ConnectionException e) {
            assertTrue(e.getMessage().contains("line print mode"));
        }
        // Plain commands still work in line print mode. Since only this label is logged, none of
        // the rejected calls printed anything.
        printer.sendCommand("^XA^XZ");
        assertEquals("^XA^XZ", label(1));
    }
}
