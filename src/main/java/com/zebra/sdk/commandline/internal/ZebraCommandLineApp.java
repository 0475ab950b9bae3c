/*
 * Entry point that finds Command subclasses by reflection and registers one instance of each under
 * its command name. It parses the raw arguments and dispatches to the named command, falling back
 * to top-level help when no command or an unknown one is given. Dispatch checks --help first, then
 * special-cases HelpCommand, and otherwise validates options, sets verbosity on both the command
 * and the connection builder, and runs the command. Exceptions from that dispatch are printed as a
 * message with a pointer to help, and connection-builder verbosity is reset after each dispatch.
 */
package com.zebra.sdk.commandline.internal;

import com.zebra.sdk.comm.internal.ConnectionBuilderInternal;
import com.zebra.sdk.commandline.commands.internal.Command;
import com.zebra.sdk.commandline.commands.internal.HelpCommand;
import com.zebra.sdk.util.internal.ReflectionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Command line application for the SDK capabilities.
 * 
 */
public class ZebraCommandLineApp {

    /**
     * Maps command name to instance and is filled by loadCommands; a later class with the same
     * name replaces an earlier one.
     */
    private static Map<String, Command> commands = new HashMap<String, Command>();

    /**
     * Entry point of the command line application.
     * 
     * @param args the command line arguments.
     */
    public static void main(String[] args) {

        try {
            // This must run before lookup, because the map is empty until then.
            loadCommands();
            ParsedArguments parsedArgs = Parser.parse(args);            

            String cmdName = parsedArgs.getCommand();
            // cmdName is null when Parser found no command, for example with no arguments or when
            // the first argument matches its option pattern.
            if (cmdName != null && commands.containsKey(cmdName)) {
                runCommand(commands.get(cmdName), parsedArgs);
            } else {
                printTopLevelHelp();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the top level usage / help for the application.
     */
    public static void printTopLevelHelp() {
        System.out.println("ZebraLink Multiplatform SDK - Version 2.8.2148");
        System.out.println("usage: java -jar ZSDK_API.jar <commmand> [<args>]\n");
        System.out.println("Commands include:\n");

        // The longest command name sets the padding width, so names "status" and "template" give a
        // width of 8.
        int maxLength = -1;
        for (Command cmd : commands.values()) {
            if (cmd.getCommandName().length() > maxLength) {
                maxLength = cmd.getCommandName().length();
            }
        }

        List<String> cmdsString = new ArrayList<String>();
        // With a width of 8 the format is " %-8s - %s%n", which left-justifies each name in an
        // 8-column field.
        String lineFormat = " %-" + maxLength + "s - %s%n";
        for (Command cmd : commands.values()) {
            // The description is wrapped to the columns left of 80 after the name column and
            // separators, maxLength+4; a width of 8 leaves 68.
            cmdsString.add(String.format(lineFormat, cmd.getCommandName(), Command.blockWrite(cmd.getDescription(), (80-(maxLength+4)), true)));
        }

        // Each line starts with its padded name, so sorting the formatted lines orders commands by
        // name; HashMap iteration order is otherwise unspecified.
        Collections.sort(cmdsString);
        for (String line : cmdsString) {
            System.out.print(line);
        }
        System.out.println("\nUse 'java -jar ZSDK_API.jar <command> --help' to see more information on a specific command");
        System.out.println("\nUse 'java -jar ZSDK_API.jar help <command>' to see examples and information on a specific command");
    }

    // Runs the main app logic
    private static void runCommand(Command command, ParsedArguments parsedArgs) {
        try {
            // --help takes precedence and skips option validation entirely.
            if (parsedArgs.containsOption(ZebraCommandConstants.HELP_OPTION)) {
                command.printHelpMessage();
            } else if (command instanceof HelpCommand) {
                HelpCommand castCommand = (HelpCommand) command;  
                // HelpCommand receives the Command named by its first argument, or null when the
                // map has no such name.
                castCommand.run(commands.get(parsedArgs.getArg(0)));
            } else {
                // Validation comes before verbosity is set and before the command runs.
                command.validateOptions(parsedArgs);

                command.setVerbose(parsedArgs.containsOption(ZebraCommandConstants.VERBOSE_OPTION));
                
                ConnectionBuilderInternal.setConnBuilderVerbosity(parsedArgs.containsOption(ZebraCommandConstants.VERBOSE_OPTION));
                command.run(parsedArgs);
            }
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            System.out.println(errorMsg != null ? errorMsg : "Unknown error occurred.");       
            if (command != null) {
                System.out.format("See 'help %s' for usage and options, or use verbose option for more details.%n", command.getCommandName());
            }
        } finally {
            // Verbosity is cleared after every dispatch, including failed ones.
            ConnectionBuilderInternal.setConnBuilderVerbosity(false);
        }
    }

    // Load commands from command package
    private static void loadCommands() throws ClassNotFoundException, IOException {
        for (Class<?> clazz : ReflectionUtil.getClassesInPackageExtending(
                "com.zebra.sdk.commandline.commands.internal", Command.class)) {
            try {
                // This needs an accessible no-argument constructor; classes that cannot be
                // instantiated are skipped without any message.
                Command command = (Command) clazz.newInstance();
                command.addOption(ZebraCommandConstants.HELP_OPTION);
                command.addOption(ZebraCommandConstants.VERBOSE_OPTION);
                commands.put(command.getCommandName(), command);
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }
}
