/*
 * Shared option instances, argument-count ranges and the help-text command prefix used by the
 * command classes and the application. Keeping one instance of each option lets several commands
 * and TCP_USB_GROUP refer to the same Option object.
 */
package com.zebra.sdk.commandline.internal;

import com.zebra.sdk.util.internal.Range;

public abstract class ZebraCommandConstants {
    // Options common to all commands
    public static final Option HELP_OPTION = new Option("h", "Print the help message").setLongTitle("help");
    /**
     * VERBOSE_OPTION and HELP_OPTION are added to every loaded command by
     * ZebraCommandLineApp.loadCommands.
     */
    public static final Option VERBOSE_OPTION = new Option("v", "Verbose output").setLongTitle("verbose");
    public static final Option SILENT_OPTION = new Option("s", "Suppress the response").setLongTitle("silent");

    // Options common to several commands
    public static final Option DRIVER_OPTION = new Option("d", "driver", "Force connection to be made via ZDesigner Driver.");
    /**
     * There is no short name, so OptionGroup.getErrorMessage lists this option as "--tcp" alone.
     */
    public static final Option TCP_OPTION = new Option(null, "tcp", "Force connection to be made via TCP.");

    /**
     * Any command that adds this group rejects --driver together with --tcp.
     */
    public static final OptionGroup TCP_USB_GROUP = OptionGroup.createGroup(DRIVER_OPTION, TCP_OPTION);

    // Range of expected arguments for tasks
    public static final Range ONE_ARG_RANGE = new Range(1,1);
    public static final Range ZERO_ARG_RANGE = new Range(0,0);
    public static final Range TWO_ARG_RANGE = new Range(2,2);

    // Help constant
    public static final String CMD_PREFIX = "java -jar ZSDK_API.jar";
}
