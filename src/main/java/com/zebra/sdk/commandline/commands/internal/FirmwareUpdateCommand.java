/*
 * Implements the "update" command, which sends a firmware file to a Link-OS printer unless the
 * printer already runs the same version. run opens one connection and reads the printer's current
 * version over it. It reads the file's version from a separate stream, and FirmwareUtil compares
 * the two, though the force option skips that comparison. When an update is due, run wraps the
 * connection in a Link-OS printer and calls updateFirmwareUnconditionally. The handler it passes
 * only records download completion in a field, and it is wrapped in a verbose decorator. The
 * connection is closed in a finally block, so it is closed on every exit path.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.FirmwareUpdateHandler;
import com.zebra.sdk.printer.NotALinkOsPrinterException;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.printer.internal.FirmwareUpdateHandlerVerboseDecorator;
import com.zebra.sdk.printer.internal.FirmwareUtil;
import com.zebra.sdk.util.internal.Range;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Command for updating the firmware on a Link-OS printer.
 */
public class FirmwareUpdateCommand extends Command {

	private static final int CONNECTION_ARG_INDEX = 0, FIRMWARE_FILE_INDEX = 1;
	/**
	 * When this option is absent, run passes 0 as the timeout.
	 */
	private static final Option TIMEOUT_OPTION = new Option("t", "timeout", "Timeout for the firmware to download, defaults to 180,000 (3 mins)").addArg("mills", true);
	public static final Option FORCE_OPTION = new Option("f", "force", "Update firmware even if the printer is up to date");

	/**
	 * Set by the inner handler's download-complete callback and read only on the error path. It is
	 * an instance field that is never reset, so a command object reused after a completed download
	 * still holds true.
	 */
	private boolean firmwareDownloadComplete = false;

	public FirmwareUpdateCommand() {
		options.add(TIMEOUT_OPTION);
		options.add(FORCE_OPTION);

		options.add(ZebraCommandConstants.DRIVER_OPTION);
		options.add(ZebraCommandConstants.TCP_OPTION);
		groups.add(ZebraCommandConstants.TCP_USB_GROUP);
	}

	@Override
	public String getCommandName() {
		return "update";
	}

	@Override
	public String getDescription() {
		return "Updates the firmware on the printer";
	}

	@Override
	public void run(ParsedArguments cmdArguments) throws Exception {
		// The timeout is 0 without the option. A non-numeric value throws NumberFormatException
		// before any connection is opened.
		long timeout = cmdArguments.containsOption(TIMEOUT_OPTION) ? Long.parseLong(cmdArguments.getOptionArgument(TIMEOUT_OPTION)) : 0;
		String printer = cmdArguments.getArg(CONNECTION_ARG_INDEX);
		String connectionString = getConnectionFromArgs(cmdArguments, printer);
		String firmwareFilePath = cmdArguments.getArg(FIRMWARE_FILE_INDEX);
		verbosePrint("Starting firmware update, this may take a while.");

		// A single open connection is shared by the version query, the printer creation and the
		// update itself.
		Connection connection = ConnectionBuilder.build(connectionString);
		connection.open();
		try {
			String currentFirmwareVersion = FirmwareUtil.getFWVersionFromPrinterConnection(connection);
			// The file is opened once only to extract its version, then closed, so the update call
			// later receives just the path.
			InputStream fwStream = new FileInputStream(firmwareFilePath);
			String firmwareFileVersion = FirmwareUtil.extractFirmwareVersion(fwStream);
			fwStream.close();
			InputStream firmwareFileStream = new FileInputStream(firmwareFilePath);
			// Force short-circuits the version check. Otherwise the update runs only when the
			// versions differ: printer X with file X skips, while printer X with file Y updates.
			boolean shouldUpdateFirmware = cmdArguments.containsOption(FORCE_OPTION) || !FirmwareUtil.firmwareVersionsMatch(currentFirmwareVersion, firmwareFileVersion);
			firmwareFileStream.close();
			if (shouldUpdateFirmware) {
				// A null result means the printer is not Link-OS, so the connection is closed
				// before NotALinkOsPrinterException is thrown.
				ZebraPrinterLinkOs zebraPrinterLinkOs = ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connection));
				if (zebraPrinterLinkOs == null) {
					connection.close();
					throw new NotALinkOsPrinterException();
				}
				try {
					// Only download completion is recorded here. This handler is wrapped by the
					// decorator below, together with the verbose flag, the connection string and
					// the file path.
					FirmwareUpdateHandler internalFirmwareUpdateHandler = new FirmwareUpdateHandler() {

						@Override
						public void printerOnline(ZebraPrinterLinkOs printer, String currentFirmwareVersion) {
						}

						@Override
						public void firmwareDownloadComplete() {
							firmwareDownloadComplete = true;
						}

						@Override
						public void progressUpdate(int percentComplete, int bytesSoFar) {
						}

					};
					// When the extracted file version is empty, a generic message is printed
					// instead of the from and to versions.
					if (firmwareFileVersion.isEmpty()) {
						verboseFormatPrint("Updating printer firmware...%n");
					} else {
						verboseFormatPrint("Current printer firmware is %s, upgrading to %s...%n", currentFirmwareVersion, firmwareFileVersion);
					}
					FirmwareUpdateHandlerVerboseDecorator firmwareUpdateHandler = new FirmwareUpdateHandlerVerboseDecorator(isVerbose, connectionString, firmwareFilePath, internalFirmwareUpdateHandler);
					try {
						zebraPrinterLinkOs.updateFirmwareUnconditionally(firmwareFilePath, timeout, firmwareUpdateHandler);
					} catch (Exception e) {
						// Prints advice in verbose mode and rethrows, so the enclosing catch and
						// finally blocks still run.
						verboseFormatPrint("Error updating printer firmware :%n%s%n", e.getLocalizedMessage());
						verboseFormatPrint("Please check if your printer is online and try again.%n");
						throw e;
					}
				} catch (Exception e) {
					// If the download never completed, a bare newline is printed before the
					// exception is rethrown.
					if (!firmwareDownloadComplete) {
						verboseFormatPrint("%n");
					}
					throw e;
				} finally {
					// Closes the connection whether the update succeeded or failed.
					connection.close();
				}
			} else {
				// Reached only without -f and when the versions match, so nothing is sent to the
				// printer.
				verboseFormatPrint("Printer is up to date with firmware version %s, not updating printer.%n", firmwareFileVersion);
				verboseFormatPrint("Send with -f option to send anyways. %n");
				connection.close();
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// The outer finally closes the connection on every path, including after the closes
			// above.
			connection.close();
		}
	}

	@Override
	protected Range getExpectedArgRange() {
		// Exactly two positional arguments are expected: the printer, then the firmware file path.
		return ZebraCommandConstants.TWO_ARG_RANGE;
	}

	@Override
	public String getHelpMessage() {
		return getDefaultHelpWithCustomUsage(String.format("usage: %s %s <printer> <firmwareFile> [<options>]%n", ZebraCommandConstants.CMD_PREFIX, getCommandName()));
	}

	@Override
	public String getExamples() {
		StringBuilder builder = new StringBuilder();
		builder.append("Update the firmware on printer at 1.2.3.4\n");
		builder.append(String.format("\t%s %s 1.2.3.4 /path/to/firmware.zpl%n", ZebraCommandConstants.CMD_PREFIX, getCommandName()));
		builder.append("Update the firmware via ZDesigner Driver\n");
		builder.append(String.format("\t%s %s \"ZDesigner QLn320\" /path/to/firmware.zpl --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));
		builder.append("update the firmware via port 6101 and set the timeout to 10 mins\n");
		// This example puts a port suffix on the printer argument and sets a 600000 ms timeout,
		// which is ten minutes.
		builder.append(String.format("\t%s %s 1.2.3.4:6101 /path/to/firmware.zpl --%s 600000%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), TIMEOUT_OPTION.getLongName()));
		return builder.toString();
	}
}
