/*
 * Implements the "delete" command, which removes files on a printer through PrinterUtil, given a
 * printer and a file name or wildcard pattern. Connection options are registered as in the other
 * commands, and run resolves the first argument into a connection string with
 * getConnectionFromArgs. In verbose mode it calls the reporting variant of the delete and lists
 * the names that were removed. Otherwise it calls the plain delete and prints nothing.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.util.internal.Range;

public class DeleteFileCommand extends Command {

	/**
	 * Positional arguments: index 0 is the printer, and index 1 is the file name or a pattern such
	 * as E:*.* or *.ZPL.
	 */
	private static final int CONNECTION_ARG_INDEX = 0, FILE_ARG_INDEX = 1;

	public DeleteFileCommand() {
		options.add(ZebraCommandConstants.DRIVER_OPTION);
		options.add(ZebraCommandConstants.TCP_OPTION);
		groups.add(ZebraCommandConstants.TCP_USB_GROUP);
	}

	@Override
	public String getCommandName() {
		return "delete";
	}

	@Override
	public String getDescription() {
		return "Deletes a file on the printer's file system.";
	}

	@Override
	public void run(ParsedArguments cmdArguments) throws Exception {
		// Only verbose mode asks PrinterUtil for the list of deleted names, because that list is
		// used only for output.
		if (isVerbose) {
			String[] deletedFiles = PrinterUtil.deleteFileReportDeleted(getConnectionFromArgs(cmdArguments, cmdArguments.getArg(CONNECTION_ARG_INDEX)), cmdArguments.getArg(FILE_ARG_INDEX));
			// A null result and an empty array are treated alike and reported as no deletion.
			if (deletedFiles == null || deletedFiles.length == 0) {
				verbosePrint("No files deleted");
			} else {
				// One file gets singular wording. Three names print "Deleted 3 files:" followed by
				// each name on its own tab-indented line.
				if (deletedFiles.length == 1) {
					verbosePrint("Deleted 1 file:");
				} else {
					verbosePrint("Deleted " + deletedFiles.length + " files:");
				}
				for (String file : deletedFiles) {
					verbosePrint("\t" + file);
				}
			}
		} else {
			PrinterUtil.deleteFile(getConnectionFromArgs(cmdArguments, cmdArguments.getArg(CONNECTION_ARG_INDEX)), cmdArguments.getArg(FILE_ARG_INDEX));
		}
	}

	@Override
	protected Range getExpectedArgRange() {
		// Exactly two positional arguments are expected, the printer first and then the file.
		return ZebraCommandConstants.TWO_ARG_RANGE;
	}

	@Override
	public String getHelpMessage() {
		return getDefaultHelpWithCustomUsage(String.format("usage: %s %s <printer> <fileToDelete> [<options>]%n", ZebraCommandConstants.CMD_PREFIX, getCommandName()));
	}

	@Override
	public String getExamples() {
		StringBuilder builder = new StringBuilder();
		builder.append("Delete a file on a ZDesigner Driver printer\n");
		builder.append(String.format("\t%s %s \"ZDesigner QLn320\" FILE.TXT --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));
		builder.append("Delete all files on the E drive\n");
		builder.append(String.format("\t%s %s 1.2.3.4 E:*.*%n", ZebraCommandConstants.CMD_PREFIX, getCommandName()));
		builder.append("Delete all ZPL files on the printer\n");
		builder.append(String.format("\t%s %s 1.2.3.4 \"*.ZPL\"%n", ZebraCommandConstants.CMD_PREFIX, getCommandName()));
		return builder.toString();
	}
}
