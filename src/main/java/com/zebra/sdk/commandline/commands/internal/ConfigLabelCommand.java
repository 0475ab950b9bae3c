/*
 * Command-line command that prints one or more configuration labels on a printer named by the
 * first positional argument. The constructor registers the label and transport options plus two
 * option groups, which validateOptions checks. run turns the printer argument into a connection
 * string through getConnectionFromArgs. It then makes one PrinterUtil call per chosen label, and
 * in verbose mode prints a progress line before each.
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
 * A command line program in which the user entered address can provide various
 * configuration labels of the printer. The displayed configuration labels include
 * the default, network and available directory labels.
 * 
 */
public class ConfigLabelCommand extends Command {

	private static final Option CONFIG_OPTION = new Option("c", "config", "Print the default configuration label");
	private static final Option NETWORK_OPTION = new Option("n", "network", "Print the network configuration label");
	private static final Option FILE_OPTION = new Option("f", "files", "Print the directory listing");
	private static final Option ALL_OPTION = new Option("a","all","Print the default configuration, directory listing, and network configuration labels");
	
	/**
	 * Position of the printer address or driver name among the positional arguments;
	 * getExpectedArgRange bounds how many positional arguments are accepted.
	 */
	private static final int PRINTER_INDEX = 0;

	/**
	 * Default constructor.
	 */
	public ConfigLabelCommand() {
		super();
		options.add(CONFIG_OPTION);
		options.add(NETWORK_OPTION);
		options.add(FILE_OPTION);
		options.add(ALL_OPTION);
		options.add(ZebraCommandConstants.DRIVER_OPTION);
		options.add(ZebraCommandConstants.TCP_OPTION);
        // validateOptions throws IllegalArgumentException with the group's own error message when
        // either group's isValid check fails for the parsed options.
        groups.add(OptionGroup.createGroup(CONFIG_OPTION, NETWORK_OPTION, FILE_OPTION, ALL_OPTION));
		groups.add(ZebraCommandConstants.TCP_USB_GROUP);
	}


    @Override
	public String getCommandName() {
		return "config";
	}

	@Override
	public String getDescription() {
		return "Prints the configuration label.";
	}

	@Override
	public void run(final ParsedArguments parsedArguments) throws Exception {
		String printerArg = parsedArguments.getArg(PRINTER_INDEX);
		String connectionStr = getConnectionFromArgs(parsedArguments, printerArg);

		// Options are tested in a fixed order: network, files, then all. If several are present,
		// only the first match runs. With none of them, including when only CONFIG_OPTION is
		// given, the default label is printed.
		if (parsedArguments.containsOption(NETWORK_OPTION)) {
			printNetworkConfigLabel(printerArg, connectionStr);
		} else if (parsedArguments.containsOption(FILE_OPTION)) {
			printDirectoryLabel(printerArg, connectionStr);
		} else if (parsedArguments.containsOption(ALL_OPTION)) {
			// The all option prints the default, directory and network labels in that order, each
			// through a separate PrinterUtil call with the same connection string. An exception
			// from an earlier call stops the later ones.
			printDefaultConfigLabel(printerArg, connectionStr);
			printDirectoryLabel(printerArg, connectionStr);
			printNetworkConfigLabel(printerArg, connectionStr);
		} else {
			// CONFIG
			printDefaultConfigLabel(printerArg, connectionStr);
		}
	}

    private void printDefaultConfigLabel(final String printerArg, final String connectionStr) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        // The message shows the printer argument as typed, not the prefixed connection string.
        verboseFormatPrint("Printing default configuration label on %s%n", printerArg);
        PrinterUtil.printConfigLabel(connectionStr);
    }
    
    private void printDirectoryLabel(final String printerArg, final String connectionStr) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        verboseFormatPrint("Printing directory listing on %s%n", printerArg);
        PrinterUtil.printDirectoryLabel(connectionStr);
    }
    
    private void printNetworkConfigLabel(final String printerArg, final String connectionStr) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        verboseFormatPrint("Printing network configuration label on %s%n", printerArg);
        PrinterUtil.printNetworkConfigLabel(connectionStr);
    }

    @Override
    public String getHelpMessage() {
        // Same layout as the default help, but the usage line adds the required <printer>
        // placeholder before the options.
        return getDefaultHelpWithCustomUsage(String.format("usage: %s %s <printer> [<options>]%n", ZebraCommandConstants.CMD_PREFIX, getCommandName()));
    }


    @Override
    protected Range getExpectedArgRange() {
        return ZebraCommandConstants.ONE_ARG_RANGE;
    }


    @Override
    public String getExamples() {
        StringBuilder examples = new StringBuilder();
        examples.append("Print a config label via ZDesigner Driver connected printer\n");
        // Each example is a description line followed by a tab-indented command line. Option long
        // names are read from the Option objects, so the examples always match the registered
        // names.
        examples.append(String.format("\t%s %s \"ZDesigner QLn320\" --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));
        examples.append("Print directory listing on a printer\n");
        examples.append(String.format("\t%s %s 1.2.3.4 --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), FILE_OPTION.getLongName()));
        examples.append("Print network configuration via port 6101\n");
        examples.append(String.format("\t%s %s 1.2.3.4:6101 --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), NETWORK_OPTION.getLongName()));
        examples.append("Print all labels on a printer with verbose mode\n");
        examples.append(String.format("\t%s %s 1.2.3.4 --%s --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), ALL_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));
        return examples.toString();
    }

}
