/*
 * Implements the status subcommand. It reads one positional argument as the printer connection,
 * lets getConnectionFromArgs adjust it for --tcp or --driver, and asks PrinterUtil for one kind of
 * status. Each returned entry is printed on its own line to standard output. The option that is
 * present decides which query runs, and with none of the three status options a single quick
 * status is printed. The two option groups added in the constructor each accept at most one of
 * their members when OptionGroup.isValid checks them.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.OptionGroup;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.printer.TcpPortStatus;
import com.zebra.sdk.util.internal.Range;

/**
 * Provides {@link Command} to retrieve the status of a printer. Without
 * options a quick status is printed.
 *
 * Use --printer (-p) to retrieve the printer status, --portstatus (-r) to
 * retrieve the port status and --odometer (-o) to retrieve the odometer
 * status. Only one of these may be given.
 *
 * @see Command
 * @see PrinterUtil
 *
 */
public class StatusCommand extends Command {

    // Command options
    private static final Option PORT_OPTION = new Option("r", "portstatus", "Port Status");
    private static final Option PRINTER_OPTION = new Option("p", "printer", "Printer Status");
    private static final Option ODOMETER_OPTION = new Option("o", "odometer", "Odometer status");

    /**
     * The connection string is the only positional argument, since getExpectedArgRange returns
     * ONE_ARG_RANGE.
     */
    private static final int CONNECTION_ARG_INDEX = 0;

    /**
     * Registers only the command-specific options; help and verbose are added to every instance
     * later by ZebraCommandLineApp.loadCommands.
     */
    public StatusCommand() {
        options.add(PRINTER_OPTION);
        options.add(PORT_OPTION);
        options.add(ODOMETER_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.DRIVER_OPTION);

        // Grouping the three status options makes a combination such as -p -o invalid, because
        // isValid returns false as soon as a second member is found.
        groups.add(OptionGroup.createGroup(PORT_OPTION, PRINTER_OPTION,
                ODOMETER_OPTION));
        // The shared group lets the command take --driver or --tcp, but not both.
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }

    /**
     * {@inheritDoc}
     */
    public String getCommandName() {
        return "status";
    }

    /**
     * {@inheritDoc}
     */
    public String getDescription() {
        return "Retrieve the status of the printer";
    }

    /**
     * {@inheritDoc}
     */
    public void run(ParsedArguments args) throws Exception {
        String connectionString = args.getArg(CONNECTION_ARG_INDEX);

        // Options are tested in the order port, printer, odometer, and the first one present
        // decides which query runs; the else branch covers the default case where none was given.
        if (args.containsOption(PORT_OPTION)) {
            verbosePrint("Retrieving port status");
            // Each TcpPortStatus is printed through its toString.
            for (TcpPortStatus portStatus: PrinterUtil.getPortStatus(getConnectionFromArgs(args, connectionString))) {
                System.out.println(portStatus);
            }
        } else if (args.containsOption(PRINTER_OPTION)) {
            verbosePrint("Retrieving printer status");
            for (String lineOfStatus: PrinterUtil.getPrinterStatus(getConnectionFromArgs(args, connectionString))) {
                System.out.println(lineOfStatus);
            }
        } else if (args.containsOption(ODOMETER_OPTION)) {
            verbosePrint("Retrieving odometer status");
            for (String lineOfStatus: PrinterUtil.getOdometerStatus(getConnectionFromArgs(args, connectionString))) {
                System.out.println(lineOfStatus);
            }
        } else {
            verbosePrint("Retrieving quick status");
            // Quick status comes back as one value and is printed once, not iterated.
            System.out.println(PrinterUtil.quickStatus(getConnectionFromArgs(args, connectionString)));
        }
    }

    /**
     * {@inheritDoc}
     */
    protected Range getExpectedArgRange() {
        return ZebraCommandConstants.ONE_ARG_RANGE;
    }

    /**
     * {@inheritDoc}
     */
    public String getHelpMessage() {
        // With the constants shown, this yields "usage: java -jar ZSDK_API.jar status <printer>
        // [<options>]"; %n adds the platform line separator.
        return getDefaultHelpWithCustomUsage(String.format("usage: %s %s <printer> [<options>]%n", ZebraCommandConstants.CMD_PREFIX, getCommandName()));
    }

    /**
     * {@inheritDoc}
     */
    public String getExamples() {
        StringBuilder sb = new StringBuilder();
        sb.append("Get the status for a printer at 10.3.4.5\n");
        sb.append(String.format("\t%s %s 10.3.4.5%n", ZebraCommandConstants.CMD_PREFIX, getCommandName()));
        sb.append("Get the port status for a printer at XXB1234\n");
        // The option's long name is read from PORT_OPTION, so the example stays in step if the
        // name changes.
        sb.append(String.format("\t%s %s XXB1234 --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), PORT_OPTION.getLongName()));
        sb.append("Get the status for a printer via ZDesigner Driver\n");
        sb.append(String.format("\t%s %s \"ZDesigner QLn320\" --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));
        return sb.toString();
    }
}
