/*
 * Fetches one file from a printer and writes its bytes either to a local file or to standard
 * output. run first picks the output stream from the save option, then builds a connection from
 * the first argument and asks PrinterUtil for the file named by the second argument. It uses FTP
 * retrieval when a password is given and the default retrieval otherwise. The whole byte array is
 * written in one call, and the finally block closes only a stream this method opened itself.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.util.internal.Range;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class GetObjectCommand extends Command {

    /**
     * When present, the whole file is written to the path given after this option instead of to
     * the console.
     */
    private static final Option SAVE_OPTION = new Option("s", "save", "Save to local file")
            .addArg("filePath", true);

    /**
     * Its presence alone switches run to FTP retrieval, and its value is passed on as the FTP
     * password.
     */
    private static final Option FTP_PASSWORD = new Option("p", "password",
            "FTP Password (if specified will only attempt FTP retrieval)").addArg("password", true);

    private static final int CONNECTION_ARG_INDEX = 0;
    private static final int FILE_PATH_INDEX = 1;

    public GetObjectCommand() {
        options.add(SAVE_OPTION);
        options.add(FTP_PASSWORD);
        options.add(ZebraCommandConstants.DRIVER_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }

    @Override
    public String getCommandName() {
        return "get";
    }

    @Override
    public String getDescription() {
        return "Retrieves files from the printer.";
    }

    @Override
    public void run(ParsedArguments args) throws Exception {
        OutputStream output = null;

        try {
            // Read before the option check, but used only inside the save branch.
            String filePath = args.getOptionArgument(SAVE_OPTION);
            if (args.containsOption(SAVE_OPTION)) {
                verboseFormatPrint("Output going to file %s%n", filePath);
                // The local file is opened before the printer is contacted, so it exists even if
                // retrieval then throws.
                output = new FileOutputStream(filePath);
            } else {
                verbosePrint("Output going to system out");
                // The process-wide console stream, which the finally block deliberately leaves
                // open.
                output = System.out;
            }
            
            String connection = args.getArg(CONNECTION_ARG_INDEX);
            byte[] objectData = null;
            // Both branches resolve the connection string the same way and differ only in the
            // retrieval call and the password argument.
            if (args.containsOption(FTP_PASSWORD)) {
                verboseFormatPrint("Preparing to fetch file %s on printer at %s via FTP%n",
                        args.getArg(FILE_PATH_INDEX), connection);
                objectData = PrinterUtil.getObjectFromPrinterViaFtp(getConnectionFromArgs(args, connection),
                        args.getArg(FILE_PATH_INDEX), args.getOptionArgument(FTP_PASSWORD));
            } else {
                verboseFormatPrint("Preparing to fetch file %s on printer at %s%n", args.getArg(FILE_PATH_INDEX),
                        connection);
                objectData = PrinterUtil.getObjectFromPrinter(getConnectionFromArgs(args, connection),
                        args.getArg(FILE_PATH_INDEX));
            }
            
            // The entire object is held in memory and written in a single call.
            output.write(objectData);
        } finally {
            // Only a FileOutputStream is closed, so System.out stays usable for any later output
            // in the process.
            if (output instanceof FileOutputStream) {
                output.close();
            }
        }
    }

    @Override
    protected Range getExpectedArgRange() {
        // Exactly the printer and the file path on the printer.
        return ZebraCommandConstants.TWO_ARG_RANGE;
    }

    @Override
    public String getHelpMessage() {
        return getDefaultHelpWithCustomUsage(
                String.format("usage: %s %s <printer> <fileOnPrinter> [<options>]%n", ZebraCommandConstants.CMD_PREFIX,
                        getCommandName()));
    }

    @Override
    public String getExamples() {
        // Each example is a description line followed by a tab-indented command line, all built
        // from the command name and the options' long names.
        StringBuilder examples = new StringBuilder();

        examples.append("Fetch a file on the printer and output contents to command line\n");
        examples.append(String.format("\t%s %s 1.2.3.4 E:FILE.ZPL%n", ZebraCommandConstants.CMD_PREFIX, getCommandName()));

        examples.append("Fetch a file on the printer and save to a local file\n");
        examples.append(String.format("\t%s %s 1.2.3.4 E:FILE.ZPL --%s local.zpl%n", ZebraCommandConstants.CMD_PREFIX,
                getCommandName(), SAVE_OPTION.getLongName()));
        
        examples.append("Fetch a file on the printer via ZDesigner Driver and output contents to command line\n");
        examples.append(String.format("\t%s %s \"ZDesigner QLn320\" E:FILE.ZPL --%s%n", ZebraCommandConstants.CMD_PREFIX,
                getCommandName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));

        examples.append("Fetch a file on the printer via port 6101 and output contents to command line\n");
        examples.append(String.format("\t%s %s 1.2.3.4:6101 E:FILE.ZPL%n", ZebraCommandConstants.CMD_PREFIX,
                getCommandName()));

        examples.append("Fetch a file on the printer via FTP and output contents to command line\n");
        examples.append(String.format("\t%s %s 1.2.3.4 E:FILE.ZPL --%s ftpPassword%n", ZebraCommandConstants.CMD_PREFIX,
                getCommandName(), FTP_PASSWORD.getLongName()));
        
        return examples.toString();
    }
}
