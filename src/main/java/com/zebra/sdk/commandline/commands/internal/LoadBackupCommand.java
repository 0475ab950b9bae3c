/*
 * Loads a local backup file onto a printer whose existing files get deleted, according to the
 * description. run takes the printer from the first argument and the backup file path from the
 * second. It logs both in verbose mode and hands them, with the verbose flag, to
 * PrinterUtil.loadBackup. No option here controls which files get deleted.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.util.internal.Range;

public class LoadBackupCommand extends Command {
    
    private static final int CONNECTION_ARG_INDEX = 0;
    private static final int BACKUP_FILE_INDEX = 1;
    
    public LoadBackupCommand() {
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.DRIVER_OPTION);
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }

    @Override
    public String getCommandName() {
        return "loadbackup";
    }

    @Override
    public String getDescription() {
        return "Loads backup onto printer. Will delete existing printer files.";
    }

    @Override
    public void run(ParsedArguments args) throws Exception {
        
        // The path is passed through unchanged; reading the file happens inside
        // PrinterUtil.loadBackup.
        String filePath = args.getArg(BACKUP_FILE_INDEX);
        verboseFormatPrint("Reading backup file %s%n", filePath);
        
        String connection = args.getArg(CONNECTION_ARG_INDEX);
        verboseFormatPrint("Loading backup onto printer at %s%n", connection);
        
        // Forwards the command's verbose setting, so the load runs in the same mode as this
        // command's own logging.
        PrinterUtil.loadBackup(getConnectionFromArgs(args, connection), filePath, isVerbose);
        // Printed only after loadBackup returns normally; an exception skips it.
        verbosePrint("Finished loading backup");
    }

    @Override
    protected Range getExpectedArgRange() {
        // Exactly the printer and the backup file path.
        return ZebraCommandConstants.TWO_ARG_RANGE;
    }

    @Override
    public String getHelpMessage() {
        return getDefaultHelpWithCustomUsage(
                String.format("usage: %s %s <printer> <backupFile> [<options>]%n", ZebraCommandConstants.CMD_PREFIX,
                        getCommandName()));
    }

    @Override
    public String getExamples() {
        // The examples cover a plain load, a port suffix with verbose mode, and the driver option.
        StringBuilder examples = new StringBuilder();

        examples.append("Load backup on printer\n");
        examples.append(String.format("\t%s %s 1.2.3.4 profile.zprofile%n", ZebraCommandConstants.CMD_PREFIX,
                getCommandName()));
        
        examples.append("Load backup on printer via port 6101 using verbose mode\n");
        examples.append(String.format("\t%s %s 1.2.3.4:6101 profile.zprofile --%s%n", ZebraCommandConstants.CMD_PREFIX,
                getCommandName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));
        
        examples.append("Load backup on printer via ZDesigner Driver\n");
        examples.append(String.format("\t%s %s \"ZDesigner QLn320\" profile.zprofile --%s%n", ZebraCommandConstants.CMD_PREFIX,
                getCommandName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));
        
        return examples.toString();
    }
}
