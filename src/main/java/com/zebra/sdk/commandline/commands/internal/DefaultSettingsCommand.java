/*
 * Implements the "default" command, which restores a printer's print settings, its network
 * settings or both to factory values through PrinterUtil. The constructor registers the three
 * choice options and the driver and TCP connection options, and it groups them. run reads the
 * single printer argument and turns it into a connection string with getConnectionFromArgs. It
 * then dispatches on the first choice option it finds. The help and example text is built from the
 * same Option objects, so their long names always match what the parser accepts.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.OptionGroup;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.NotALinkOsPrinterException;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.util.internal.Range;

/**
 * DefaultSettings Command sets the printer and/or networking to factory settings.
 */
public class DefaultSettingsCommand extends Command {

	private static final Option PRINTER_OPTION = new Option("p", "printer", "Default printer");
	private static final Option NETWORK_OPTION = new Option("n", "network", "Default network");
	private static final Option ALL_OPTION = new Option("a", "all", "Default all");
	private static final int CONNECTION_ARG_INDEX = 0;

	public DefaultSettingsCommand() {
		options.add(PRINTER_OPTION);
		options.add(NETWORK_OPTION);
		options.add(ALL_OPTION);

		options.add(ZebraCommandConstants.DRIVER_OPTION);
		options.add(ZebraCommandConstants.TCP_OPTION);
		// The printer, network and all options share one group, and OptionGroup decides what the
		// group enforces. run checks the three options in a fixed order, so only one of them ever
		// takes effect.
		groups.add(OptionGroup.createGroup(PRINTER_OPTION, NETWORK_OPTION, ALL_OPTION));
		groups.add(ZebraCommandConstants.TCP_USB_GROUP);
	}

	@Override
	public String getCommandName() {
		return "default";
	}

	@Override
	public String getDescription() {
		return "Restore printer defaults.";
	}

	@Override
	public void run(ParsedArguments cmdArguments) throws Exception {
		// Index 0 is the only positional argument, because getExpectedArgRange returns the
		// one-argument range. The raw value is kept for log lines, while PrinterUtil receives the
		// derived connection string.
		String printer = cmdArguments.getArg(CONNECTION_ARG_INDEX);
		String connectionString = getConnectionFromArgs(cmdArguments, printer);
		// The order is printer, network, all, and the first option present wins. For example,
		// --printer with --network restores only the print settings.
		if (cmdArguments.containsOption(PRINTER_OPTION)) {
			restoreDefaults(printer, connectionString);
		} else if (cmdArguments.containsOption(NETWORK_OPTION)) {
			restoreNetworkDefaults(printer, connectionString);
		} else if (cmdArguments.containsOption(ALL_OPTION)) {
			// All restores print defaults first and network defaults second. If the first call
			// throws, the network restore is never attempted.
			restoreDefaults(printer, connectionString);
			restoreNetworkDefaults(printer, connectionString);
		} else {
			// Without any of the three options, nothing is sent to the printer and run returns
			// normally after printing this message.
			System.out.println("Must specify printer, network, or all option.");
		}
	}

	/**
	 * Prints a verbose progress line naming the printer as the user typed it, then passes the
	 * connection string to PrinterUtil. Any exception goes straight to run's caller.
	 */
	private void restoreNetworkDefaults(String printer, String connection)
			throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
		verboseFormatPrint("Restoring network defaults on %s%n", printer);
		PrinterUtil.restoreNetworkDefaults(connection);
	}

	/**
	 * Same shape as the network restore, but it resets print settings instead.
	 */
	private void restoreDefaults(String printer, String connection)
			throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
		verboseFormatPrint("Restoring print defaults on %s%n", printer);
		PrinterUtil.restorePrinterDefaults(connection);
	}

	@Override
	public String getHelpMessage() {
		return getDefaultHelpWithCustomUsage(String.format("usage: %s %s <printer> [<options>]%n", ZebraCommandConstants.CMD_PREFIX, getCommandName()));
	}

	@Override
	protected Range getExpectedArgRange() {
		return ZebraCommandConstants.ONE_ARG_RANGE;
	}

	@Override
	public String getExamples() {
		StringBuilder builder = new StringBuilder();
		builder.append("Default the printer\n");
		// Each example builds the flag from the option's long name after "--", so renaming an
		// option keeps the examples correct.
		builder.append(String.format("\t%s %s 192.168.1.2 --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), PRINTER_OPTION.getLongName()));
		builder.append("Default the network\n");
		builder.append(String.format("\t%s %s 192.168.1.2 --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), NETWORK_OPTION.getLongName()));
		builder.append("Default the printer and network\n");
		builder.append(String.format("\t%s %s 192.168.1.2 --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), ALL_OPTION.getLongName()));
		builder.append("Default the printer via ZDesigner Driver using verbose mode\n");
		builder.append(String.format("\t%s %s \"ZDesigner QLn320\" --%s --%s --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), PRINTER_OPTION.getLongName(),
				ZebraCommandConstants.DRIVER_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));
		return builder.toString();
	}
}
