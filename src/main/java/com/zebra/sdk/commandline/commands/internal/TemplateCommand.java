/*
 * Implements the template subcommand, which merges a CSV or XML data file into a ZPL/CPCL
 * template. The result goes to a file or to standard output. run first checks that both positional
 * paths exist (data at index 0, template at index 1), then dispatches on --xml or --csv. The two
 * options share a group, so only one may be given, and giving neither is rejected in run. Each
 * branch opens the data file, picks an output stream from --save, and hands both to XmlPrinter or
 * CsvPrinter. In finally it closes the data file and the output, unless the output is System.out.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.OptionGroup;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.CsvPrinter;
import com.zebra.sdk.printer.XmlPrinter;
import com.zebra.sdk.util.internal.Range;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link Command} that prints templates with XML or CSV data.
 * 
 * @see Command
 */
public class TemplateCommand extends Command {
    // Command options
    private static final Option SAVE_OPTION = new Option("s", "save", "Save output to file").addArg("filePath", true);
    private static final Option XML_OPTION = new Option("x", "xml", "XML print");
    private static final Option CSV_OPTION = new Option("c", "csv", "CSV print");

    /**
     * The data file comes first on the command line and the template second, matching the usage
     * line.
     */
    private static final int TEMPLATE_ARG_INDEX = 1;
    private static final int XML_CSV_FILE_INDEX = 0;
    
    public TemplateCommand() {
        addOptions(SAVE_OPTION, XML_OPTION, CSV_OPTION);
        // The group only stops both options being given together; requiring one of them is
        // enforced in run.
        groups.add(OptionGroup.createGroup(XML_OPTION, CSV_OPTION));        
    }

    /**
     * {@inheritDoc}
     */
    public String getCommandName() {
        return "template";
    }

    /**
     * {@inheritDoc}
     */
    public String getDescription() {
        return "Fill in a zpl/cpcl template file with xml or csv";
    }

    /**
     * {@inheritDoc}
     */
    public void run(ParsedArguments args) throws Exception {
        // The existence check runs before dispatch, so a bad path is reported even when neither
        // --xml nor --csv was given.
        checkFilesExist(args.getArg(XML_CSV_FILE_INDEX), args.getArg(TEMPLATE_ARG_INDEX));

        if (args.containsOption(XML_OPTION)) {
            verbosePrint("Processing as XML.");
            doXmlTemplate(args);
        } else if (args.containsOption(CSV_OPTION)) {
            verbosePrint("Processing as CSV.");
            doCsvTemplate(args);
        } else {
            // This is reached only when neither format option is present.
            throw new IllegalArgumentException(String.format("Must specify either --%s or --%s", XML_OPTION.getLongName(), CSV_OPTION.getLongName()));
        }
    }

    private void doCsvTemplate(ParsedArguments args) throws FileNotFoundException, IOException, ConnectionException {
        // The stream is opened outside the try, so if FileInputStream throws there is nothing to
        // close; once it is open, finally closes it even when output selection or printing fails.
        InputStream inputFile = new FileInputStream(args.getArg(XML_CSV_FILE_INDEX));
        // This starts as null so closeSaveFile can skip it if getOutputStream threw before
        // returning.
        OutputStream outputStream = null;
        try {
            outputStream = getOutputStream(args);
            // The template is passed as a path string, while the data goes in as an open stream.
            CsvPrinter.print(inputFile, args.getArg(TEMPLATE_ARG_INDEX), "1", outputStream);
        } finally {
            inputFile.close();
            closeSaveFile(outputStream);
        }
    }

    /**
     * Same structure as doCsvTemplate, with XmlPrinter doing the merge.
     */
    private void doXmlTemplate(ParsedArguments args) throws FileNotFoundException, IOException {
        InputStream inputFile = new FileInputStream(args.getArg(XML_CSV_FILE_INDEX));
        OutputStream outputStream = null;
        try {
            outputStream = getOutputStream(args);
            XmlPrinter.print(inputFile, args.getArg(TEMPLATE_ARG_INDEX), "1", outputStream);
        } finally {
            inputFile.close();
            closeSaveFile(outputStream);
        }
    }

    // The --save file is closed once written; standard output stays open.
    private void closeSaveFile(OutputStream outputStream) throws IOException {
        // The identity comparison with System.out keeps standard output open for the rest of the
        // process; a null stream is skipped.
        if (outputStream != null && outputStream != System.out) {
            outputStream.close();
        }
    }
        
    // Validation functions
    private void checkFilesExist(String dataFilePath, String templateFilePath) {
        File dataFile = new File(dataFilePath);
        File templateFile = new File(templateFilePath);
        verbosePrint("Checking valid file paths...");
        // Both files must exist, and the message does not say which one is missing.
        if (!dataFile.exists() || !templateFile.exists()) {
            throw new IllegalArgumentException("Must specify a valid data and template file.");
        }
        verbosePrint("Valid.");
    }
    
    private OutputStream getOutputStream(ParsedArguments args) throws FileNotFoundException {
        // With --save, FileOutputStream creates or truncates the given path, and the caller closes
        // it through closeSaveFile.
        if (args.containsOption(SAVE_OPTION)) {
            String file = args.getOptionArgument(SAVE_OPTION);
            verboseFormatPrint("Printing processed template to %s%n", file);
            return new FileOutputStream(file);
        } else {
            verbosePrint("Printing processed template to standard output.");
            // The shared standard output stream is returned, and closeSaveFile recognises it by
            // identity.
            return System.out;
        }
    }

    /**
     * {@inheritDoc}
     */
    protected Range getExpectedArgRange() {
        return ZebraCommandConstants.TWO_ARG_RANGE;
    }

    /**
     * {@inheritDoc}
     */
    public String getHelpMessage() {
        return getDefaultHelpWithCustomUsage(String.format("usage: %s %s <csvOrXmlFile> <templateFile> [<options>]%n", ZebraCommandConstants.CMD_PREFIX, getCommandName()));
    }

    /**
     * {@inheritDoc}
     */
    public String getExamples() {
        StringBuilder sb = new StringBuilder();
        sb.append("Process zpl template with XML data, outputting to command line\n");
        sb.append(String.format("\t%s %s /path/to/data.xml /path/to/template.zpl --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), XML_OPTION.getLongName()));
        sb.append("Process zpl template with CSV data, saving to file\n");
        sb.append(String.format("\t%s %s /path/to/data.csv /path/to/template.zpl --%s /path/to/save.zpl --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), SAVE_OPTION.getLongName(), CSV_OPTION.getLongName()));
        return sb.toString();
    }
}
