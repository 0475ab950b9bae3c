/*
 * Implements the store subcommand, which copies a local file onto a printer through
 * PrinterUtil.storeFile. It takes two positional arguments, the printer connection first and the
 * local file path second. The local path is checked for existence before the connection string is
 * resolved or anything is sent. An optional remote name comes from --name. --driver and --tcp
 * share a group, so only one connection override may be given.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.util.internal.Range;

import java.io.File;

public class StoreFileCommand extends Command {
    /**
     * Positional order matches the usage line: the printer comes before the file path.
     */
    private static final int CONNECTION_ARG_INDEX = 0;
    private static final int FILE_ARG_INDEX = 1;

    /**
     * --name carries one value, which run reads with getOptionArgument.
     */
    private static final Option REMOTE_NAME_OPTION = new Option("n", "name",
            "Store file with name. Will use truncated version of local file otherwise.")
                    .addArg("fileName", true);

    public StoreFileCommand() {
        options.add(REMOTE_NAME_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.DRIVER_OPTION);
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }

    /**
     * {@inheritDoc}
     */
    public String getCommandName() {
        return "store";
    }

    /**
     * {@inheritDoc}
     */
    public String getDescription() {
        return "Stores a local file onto a printer.";
    }

    @Override
    public String getDescriptionSupplement() {
        // This describes the default naming storeFile applies when no remote name is given; this
        // class does not compute it.
        return "If the rename option is not specified, the file name will be the" +
               " first 16 letters of the local file's name, the first 3 letters" +
               " of the extension, and stored on the E drive on ZPL printers.";
    }

    /**
     * {@inheritDoc}
     */
    public void run(ParsedArguments args) throws Exception {
        // This check comes first, so a missing local path fails with IllegalArgumentException
        // before storeFile is called.
        String file = args.getArg(FILE_ARG_INDEX);
        if(!new File(file).exists()) {
            throw new IllegalArgumentException("File does not exist.");
        }

        String connectionString = args.getArg(CONNECTION_ARG_INDEX);
        // The raw argument is replaced by whatever getConnectionFromArgs makes of it under --tcp
        // or --driver.
        connectionString = getConnectionFromArgs(args, connectionString);

        // The value is passed to storeFile unchanged, whatever getOptionArgument returns when
        // --name is absent.
        String remoteName = args.getOptionArgument(REMOTE_NAME_OPTION);

        verboseFormatPrint("Storing file%n");
        PrinterUtil.storeFile(connectionString, file, remoteName);
    }

    /**
     * {@inheritDoc}
     */
    protected Range getExpectedArgRange() {
        // Exactly two positional arguments are expected: the connection and the file.
        return ZebraCommandConstants.TWO_ARG_RANGE;
    }

    /**
     * {@inheritDoc}
     */
    public String getHelpMessage() {
        return getDefaultHelpWithCustomUsage(String.format("usage: %s %s <printer> <filePath> [<options>]%n", ZebraCommandConstants.CMD_PREFIX, getCommandName()));
    }

    /**
     * {@inheritDoc}
     */
    public String getExamples() {
        StringBuilder sb = new StringBuilder();
        sb.append("Store local file onto printer\n");
        sb.append(String.format("\t%s %s 1.2.3.4 /path/to/local.zpl%n", ZebraCommandConstants.CMD_PREFIX, getCommandName()));
        sb.append("Store a local file onto a printer via ZDesigner Driver and rename\n");
        // The example pairs a rename value with --driver in one invocation. The value is given in
        // the printer's drive-prefixed form.
        sb.append(String.format("\t%s %s \"ZDesigner QLn320\" /path/to/local.zpl --%s E:REMOTE.ZPL --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), REMOTE_NAME_OPTION.getLongName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));
        sb.append("Store a local file onto a printer using port 9100\n");
        sb.append(String.format("\t%s %s 1.2.3.4 /path/to/local.zpl --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), ZebraCommandConstants.TCP_OPTION.getLongName()));
        return sb.toString();
    }
}
