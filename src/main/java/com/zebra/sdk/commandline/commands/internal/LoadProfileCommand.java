/*
 * Loads a local profile file onto a printer and lets the caller choose which existing printer
 * files are deleted first. The three deletion options are registered as one option group, next to
 * the shared TCP/USB group. run maps the given deletion flag to a FileDeletionOption. It then
 * passes the connection, the profile path, that choice and the verbose flag to
 * PrinterUtil.loadProfile.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.OptionGroup;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.FileDeletionOption;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.util.internal.Range;

public class LoadProfileCommand extends Command {

    /**
     * Maps to FileDeletionOption.ALL in run.
     */
    private static final Option DELETE_ALL_OPTION = new Option("a", "dAll",
            "Delete all files from printer before loading profile");
    /**
     * Maps to FileDeletionOption.CLONEABLE in run.
     */
    private static final Option DELETE_CLONABLE_OPTION = new Option("c", "dClone",
            "Delete clonable files form the printer before loading the profile");
    /**
     * Never tested directly; run reaches NONE through its else branch, so passing this flag
     * behaves the same as passing no deletion flag.
     */
    private static final Option DELETE_NONE_OPTION = new Option("n", "dNone", "Delete no files");

    private static final int CONNECTION_ARG_INDEX = 0;
    private static final int PROFILE_PATH_INDEX = 1;

    public LoadProfileCommand() {
        options.add(DELETE_ALL_OPTION);
        options.add(DELETE_CLONABLE_OPTION);
        options.add(DELETE_NONE_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.DRIVER_OPTION);

        groups.add(OptionGroup.createGroup(DELETE_ALL_OPTION, DELETE_CLONABLE_OPTION, DELETE_NONE_OPTION));
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }

    @Override
    public String getCommandName() {
        return "loadprofile";
    }

    @Override
    public String getDescription() {
        return "Loads profile onto printer.";
    }

    @Override
    public void run(ParsedArguments args) throws Exception {

        FileDeletionOption deletionOption;
        // The checks run in order ALL, then CLONEABLE, then the NONE default. If both --dAll and
        // --dClone reached this point, ALL would win.
        if (args.containsOption(DELETE_ALL_OPTION)) {
            verbosePrint("Loading profile, deleting all current files");
            deletionOption = FileDeletionOption.ALL;
        } else if (args.containsOption(DELETE_CLONABLE_OPTION)) {
            verbosePrint("Loading profile, deleting clonable files");
            deletionOption = FileDeletionOption.CLONEABLE;
        } else {
            verbosePrint("Loading profile, keeping all current files");
            deletionOption = FileDeletionOption.NONE;
        }

        // The path is passed as given; PrinterUtil.loadProfile does the reading.
        String filePath = args.getArg(PROFILE_PATH_INDEX);
        verboseFormatPrint("Reading profile file %s%n", filePath);

        String connection = args.getArg(CONNECTION_ARG_INDEX);
        verboseFormatPrint("Loading profile onto printer at %s%n", connection);

        // The deletion choice and the verbose setting are both forwarded, so the library performs
        // the deletions and may report progress in verbose mode.
        PrinterUtil.loadProfile(getConnectionFromArgs(args, connection), filePath, deletionOption, isVerbose);
        // Reached only if loadProfile returns without throwing.
        verbosePrint("Finished loading profile");
    }

    @Override
    protected Range getExpectedArgRange() {
        // Exactly the printer and the profile file path.
        return ZebraCommandConstants.TWO_ARG_RANGE;
    }

    @Override
    public String getHelpMessage() {
        return getDefaultHelpWithCustomUsage(
                String.format("usage: %s %s <printer> <profileFile> [<options>]%n", ZebraCommandConstants.CMD_PREFIX,
                        getCommandName()));
    }

    @Override
    public String getExamples() {
        // Each deletion flag gets its own example, and the last one combines it with the driver
        // and verbose options.
        StringBuilder examples = new StringBuilder();

        examples.append("Load profile onto a printer, keeping all current files\n");
        examples.append(String.format("\t%s %s 1.2.3.4 profile.zprofile --%s%n", ZebraCommandConstants.CMD_PREFIX,
                getCommandName(), DELETE_NONE_OPTION.getLongName()));

        examples.append("Load profile onto a printer, deleting all files\n");
        examples.append(String.format("\t%s %s 1.2.3.4 profile.zprofile --%s%n", ZebraCommandConstants.CMD_PREFIX,
                getCommandName(), DELETE_ALL_OPTION.getLongName()));

        examples.append("Load profile onto a printer over port 9100, deleting clonable files\n");
        examples.append(String.format("\t%s %s 1.2.3.4 profile.zprofile --%s%n", ZebraCommandConstants.CMD_PREFIX,
                getCommandName(), DELETE_CLONABLE_OPTION.getLongName()));
        
        examples.append("Load profile onto a printer via ZDesigner Driver, deleting all files using verbose mode\n");
        examples.append(String.format("\t%s %s \"ZDesigner QLn320\" profile.zprofile --%s --%s --%s%n", ZebraCommandConstants.CMD_PREFIX,
                getCommandName(), DELETE_ALL_OPTION.getLongName(), ZebraCommandConstants.DRIVER_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

        return examples.toString();
    }
}
