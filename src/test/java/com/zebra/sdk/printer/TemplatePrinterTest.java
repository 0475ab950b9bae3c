/*
 * Each test writes a ZPL template to a temporary file, feeds CSV or XML records as a UTF-8 stream,
 * and compares what CsvPrinter or XmlPrinter writes to an in-memory stream. Every record gives one
 * copy of the format, with each ^FN reference replaced by ^FD and the record's value. The quantity
 * argument becomes a ^PQ command.
 */
package com.zebra.sdk.printer;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules by which CsvPrinter and XmlPrinter fill a template's ^FN fields.
 */
public class TemplatePrinterTest {

    /**
     * One charset for writing templates, encoding data and decoding output, so the compared
     * strings round-trip byte for byte.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call makes a fresh file in the rule's folder; its path is what the printers take as the
     * template argument.
     */
    private String template(String zpl) throws Exception {
        File file = tmp.newFile();
        FileUtils.writeStringToFile(file, zpl, UTF_8);
        return file.getPath();
    }

    private static ByteArrayInputStream data(String text) {
        return new ByteArrayInputStream(text.getBytes(UTF_8));
    }

    @Test
    public void csvValuesByNumberOrNameWithQuotes() throws Exception {
        // The ^DF...^FS header does not appear in the output, ^FN2 carries a default of none, and
        // ^FN1 is used twice, so both places get the same value.
        String path = template("^XA^DFE:LABEL.ZPL^FS^FN1\"Name\"^FS^FN2^FDnone^FS^FN3^FS^FN1^FS^XZ\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header NAME matches the field named "Name" despite the case. Doubled quotes inside a
        // quoted cell unescape to Smith, "J". The empty cell keeps the default none. The blank
        // line gives no label. The quantity 2 adds ^PQ2.
        CsvPrinter.print(data("NAME,2,3\r\n\"Smith, \"\"J\"\"\",,$1\\\n\nLee\n"), path, "2", out);
        assertEquals("^XA^FDSmith, \"J\"^FS^FDnone^FS^FD$1\\^FS^FDSmith, \"J\"^FS^PQ2^XZ\n"
                + "^XA^FDLee^FS^FDnone^FS^FD^FS^FDLee^FS^PQ2^XZ\n", new String(out.toByteArray(), UTF_8));
    }

    @Test
    public void xmlRecordsWithNamedOrNumberedFields() throws Exception {
        // ^XG^FN2,1,1 shows the value replacing only the ^FN2 part, so the trailing ,1,1 stays
        // after it; the template's own ^PQ3 is kept.
        String path = template("^XA^FN1\"Name\"^FS^XG^FN2,1,1^FS^PQ3^XZ");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fields are found by element name or by an f element's name attribute; the second label
        // lacks field 2, so ^XG gets an empty value.
        XmlPrinter.print(data("<labels><label><Name>Ann</Name><f name=\"2\">R:A.GRF</f></label>"
                + "<label><f name=\"1\">Bob</f></label></labels>"), path, "1", out);
        assertEquals("^XA^FDAnn^FS^XGR:A.GRF,1,1^FS^PQ3^XZ^XA^FDBob^FS^XG,1,1^FS^PQ3^XZ",
                new String(out.toByteArray(), UTF_8));
    }

    /**
     * An unclosed document must fail before any output is written.
     */
    @Test(expected = IllegalArgumentException.class)
    public void xmlThatIsNotWellFormedIsRejected() throws Exception {
        XmlPrinter.print(data("<labels><label>"), template("^XA^FN1^FS^XZ"), "1", new ByteArrayOutputStream());
    }
}
