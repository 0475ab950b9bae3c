/*
 * Runs the command-line program in process through main and captures everything it writes to
 * standard output as a string. The static run helper is shared with the other command-line test
 * classes in this package. These tests cover the help text, the template command filling a ZPL
 * format from CSV, and template argument errors. Temporary files come from a JUnit rule that
 * deletes them after each test.
 */
package com.zebra.sdk.commandline.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program through main (which never calls System.exit) and reads what it prints.
 */
public class ZebraCommandLineAppTest {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Swaps System.out for an in-memory stream for the duration of main. The finally block puts
     * the original stream back even if main throws, so later output is not lost. The stream
     * flushes automatically, so nothing is left buffered when the bytes are read.
     */
    static String run(String... args) {
        PrintStream original = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            ZebraCommandLineApp.main(args);
        } finally {
            System.setOut(original);
        }
        return new String(bytes.toByteArray(), UTF_8);
    }

    @Test
    public void helpListsEveryCommandAndDescribesOne() {
        String[] names = {"config", "default", "delete", "discover", "get", "help", "loadbackup", "loadprofile",
                "ls", "status", "store", "template", "update"};
        String top = run();
        for (String name : names) {
            // Each command name must appear at the start of a line after one space and be followed
            // by a space. A name that only turns up inside another word or description does not
            // match.
            assertTrue(name, top.contains("\n " + name + " "));
        }
        // An unknown command and a bare "help" are expected to print the same text as no
        // arguments.
        assertEquals(top, run("nosuchcommand"));
        assertEquals(top, run("help"));

        String help = run("help", "template");
        assertTrue(help, help.startsWith("Help for template command"));
        assertTrue(help, help.contains("-s/--save") && help.contains("<filePath>"));
        assertTrue(help, help.contains("Example commands:"));

        String usage = run("template", "--help");
        assertTrue(usage, usage.startsWith("usage: java -jar ZSDK_API.jar template <csvOrXmlFile> <templateFile>"));
        assertEquals(usage, run("template", "-h"));
    }

    @Test
    public void templateFillsOneLabelPerCsvRecord() throws Exception {
        File csv = tmp.newFile("data.csv");
        File zpl = tmp.newFile("label.zpl");
        File out = new File(tmp.getRoot(), "out.zpl");
        // The header row maps columns to fields: "1" is field 1, and "City" matches the name given
        // to ^FN2 in the format. Ann and Bob each make one label.
        FileUtils.writeStringToFile(csv, "1,City\nAnn,Oslo\nBob,Rome\n", UTF_8);
        FileUtils.writeStringToFile(zpl, "^XA^FO10,10^A0N,30^FN1^FS^FO10,50^A0N,30^FN2\"City\"^FS^XZ", UTF_8);

        // Each ^FN becomes ^FD with the record's value, the quoted field name is dropped, and ^PQ1
        // is added before each ^XZ.
        assertEquals("^XA^FO10,10^A0N,30^FDAnn^FS^FO10,50^A0N,30^FDOslo^FS^PQ1^XZ"
                + "^XA^FO10,10^A0N,30^FDBob^FS^FO10,50^A0N,30^FDRome^FS^PQ1^XZ",
                run("template", csv.getPath(), zpl.getPath(), "--csv"));

        // With --save the labels go to the file and nothing is printed.
        assertEquals("", run("template", csv.getPath(), zpl.getPath(), "-c", "--save", out.getPath()));
        assertTrue(FileUtils.readFileToString(out, UTF_8).contains("^FDBob^FS"));
    }

    @Test
    public void templateErrors() throws Exception {
        File csv = tmp.newFile("data.csv");
        File zpl = tmp.newFile("label.zpl");
        String seeHelp = "See 'help template' for usage and options, or use verbose option for more details.";
        // %n gives the platform line separator, matching how the program ends each line.
        assertEquals(String.format("Must specify either --xml or --csv%n%s%n", seeHelp),
                run("template", csv.getPath(), zpl.getPath()));
        assertEquals(String.format("Must specify a valid data and template file.%n%s%n", seeHelp),
                run("template", csv.getPath(), "missing.zpl", "--csv"));
    }
}
