/*
 * Implements the "discover" command, which finds printers and reports each one to a
 * CommandLineDiscoHandler configured by the XML and JSON flags. The constructor registers five
 * discovery-method options and three output options, and it groups each set. run builds the
 * handler, settles a timeout, then starts exactly one discovery method, chosen by the first
 * matching option. When no method option is given, it falls back to default network discovery.
 * Network methods are handed the handler directly. Driver discovery instead returns an array,
 * which run feeds to the handler itself before calling discoveryFinished.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.CommandLineDiscoHandler;
import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.OptionGroup;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterDriver;
import com.zebra.sdk.printer.discovery.NetworkDiscoverer;
import com.zebra.sdk.printer.discovery.UsbDiscoverer;
import com.zebra.sdk.util.internal.Range;

public class DiscoverPrintersCommand extends Command {


	/**
	 * Options created with addArg take a value: hop count for multicast, an address or range for
	 * subnet and directed broadcast, and milliseconds for the timeout.
	 */
	private static final Option MULTICAST_OPTION = new Option("m", "multicast", "Multicast Discovery").addArg("hops", true);
	private static final Option LOCAL_BROADCAST_OPTION = new Option("l", "local", "Local Broadcast Discovery");
	private static final Option SUBNET_OPTION = new Option("s", "subnet", "Subnet Discovery").addArg("addr", true);
	private static final Option DIRECTED_BROADCAST_OPTION = new Option("r", "directed", "Directed Broadcast Discovery").addArg("addr", true);
	private static final Option USB_OPTION = new Option("d", "driver", "ZDesigner Driver Discovery");
	private static final Option JSON_OPTION = new Option("j", "json", "Output JSON");
	private static final Option XML_OPTION = new Option("x", "xml", "Output XML");
	private static final Option TIMEOUT_OPTION = new Option("t", "timeout", "Discovery Timeout in ms").addArg("mills", true);

	/**
	 * Used by local, subnet and directed discovery when no timeout option is given. Multicast,
	 * driver and default discovery receive no timeout at all.
	 */
	private static final int DEFAULT_TIMEOUT = 5000; // 5 seconds

	public DiscoverPrintersCommand() {
		// Discovery Methods
		options.add(MULTICAST_OPTION);
		options.add(LOCAL_BROADCAST_OPTION);
		options.add(SUBNET_OPTION);
		options.add(DIRECTED_BROADCAST_OPTION);
		options.add(USB_OPTION);
		
		options.add(JSON_OPTION);
		options.add(XML_OPTION);
		options.add(TIMEOUT_OPTION);
		
		// The five discovery methods form one group. run checks them in the order multicast,
		// local, subnet, directed, driver, so the first one present wins.
		groups.add(OptionGroup.createGroup(MULTICAST_OPTION, LOCAL_BROADCAST_OPTION, SUBNET_OPTION, DIRECTED_BROADCAST_OPTION, USB_OPTION));
		// Verbose is grouped with the two structured output formats, and OptionGroup decides what
		// that group enforces.
		groups.add(OptionGroup.createGroup(JSON_OPTION, XML_OPTION, ZebraCommandConstants.VERBOSE_OPTION));
	}

	@Override
	public String getCommandName() {
		return "discover";
	}

	@Override
	public String getDescription() {
		return "Discover printers";
	}

	@Override
	public void run(ParsedArguments cmdArguments) throws Exception {
		boolean isXML = cmdArguments.containsOption(XML_OPTION);
		boolean isJSON = cmdArguments.containsOption(JSON_OPTION);
		// The handler is built before a method is chosen, so every branch reports to the same
		// formatter.
		CommandLineDiscoHandler discoHandler = new CommandLineDiscoHandler(isXML, isJSON);

		// The initial 0 is always overwritten by one of the two branches below.
		int timeout = 0;
		if (cmdArguments.containsOption(TIMEOUT_OPTION)) {
			// The value is parsed as a plain int, so "5000" gives 5000 ms. A value such as "5s"
			// throws NumberFormatException out of run before any discovery starts.
			timeout = Integer.parseInt(cmdArguments.getOptionArgument(TIMEOUT_OPTION));
			verboseFormatPrint("Discovery timeout set to: %d ms%n", timeout);
		} else {
			timeout = DEFAULT_TIMEOUT;
			verboseFormatPrint("Setting timeout to default of %d ms%n", timeout);
		}

		if (cmdArguments.containsOption(MULTICAST_OPTION)) {
			// The hop count is the only setting passed here, so the timeout computed above has no
			// effect on this path.
			int hops = Integer.parseInt(cmdArguments.getOptionArgument(MULTICAST_OPTION));
			verboseFormatPrint("Performing multicast with %d hops%n", hops);
			NetworkDiscoverer.multicast(discoHandler, hops);
		} else if (cmdArguments.containsOption(LOCAL_BROADCAST_OPTION)) {
			verbosePrint("Performing local broadcast");
			NetworkDiscoverer.localBroadcast(discoHandler, timeout);
		} else if (cmdArguments.containsOption(SUBNET_OPTION)) {
			String subnet = cmdArguments.getOptionArgument(SUBNET_OPTION);
			verboseFormatPrint("Scanning subnet %s%n", subnet);
			NetworkDiscoverer.subnetSearch(discoHandler, subnet, timeout);
		} else if (cmdArguments.containsOption(DIRECTED_BROADCAST_OPTION)) {
			String subnet = cmdArguments.getOptionArgument(DIRECTED_BROADCAST_OPTION);
			verboseFormatPrint("Performing directed broadcast of %s%n", subnet);
			NetworkDiscoverer.directedBroadcast(discoHandler, subnet, timeout);
		} else if (cmdArguments.containsOption(USB_OPTION)) {
			verbosePrint("Scanning USB ports");
			// Driver discovery returns its results at once instead of calling back. Each printer
			// is therefore pushed to the handler here, and discoveryFinished is called explicitly
			// after the loop.
			DiscoveredPrinterDriver[] driverPrinters = UsbDiscoverer.getZebraDriverPrinters();
			for (DiscoveredPrinterDriver printer : driverPrinters) {
				discoHandler.foundPrinter(printer);
			}
			discoHandler.discoveryFinished();
		} else {
			verbosePrint("Performing default discovery");
			// With no method option, findPrinters runs with neither a timeout nor an address.
			NetworkDiscoverer.findPrinters(discoHandler);
		}
	}

	@Override
	protected Range getExpectedArgRange() {
		// Discover takes no positional arguments, so all input comes from options.
		return ZebraCommandConstants.ZERO_ARG_RANGE;
	}

	@Override
	public String getHelpMessage() {
		return getDefaultHelpMessage();
	}

	@Override
	public String getExamples() {
		StringBuilder builder = new StringBuilder();
		builder.append("Find printers using local search:\n");
		builder.append(String.format("\t%s %s --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), 
				LOCAL_BROADCAST_OPTION.getLongName()));
		builder.append("Find all printers in a subnet:\n");
		builder.append(String.format("\t%s %s --%s 1.2.3.*%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), SUBNET_OPTION.getLongName()));
		builder.append("Find all printers in a range:\n");
		builder.append(String.format("\t%s %s --%s 1.2.3.4-100%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), SUBNET_OPTION.getLongName()));
		builder.append("Find all USB printers:\n");
		builder.append(String.format("\t%s %s --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), USB_OPTION.getLongName()));
		builder.append("Find printers and return in XML\n");
		builder.append(String.format("\t%s %s --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), XML_OPTION.getLongName()));
		builder.append("Find printers with 5 hops and return in JSON\n");
		builder.append(String.format("\t%s %s --%s 5 --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), 
				MULTICAST_OPTION.getLongName(), JSON_OPTION.getLongName()));
		return builder.toString();
	}
}
