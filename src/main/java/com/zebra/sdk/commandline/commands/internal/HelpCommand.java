/*
 * Prints detailed help for another command, or the top-level help when no command is given.
 * run(Command) prints a header, a description joined with its supplement and wrapped to a fixed
 * width, each option line indented, and the command's examples. The ParsedArguments overload does
 * nothing, so help output comes only through run(Command).
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.commandline.internal.ZebraCommandLineApp;
import com.zebra.sdk.util.internal.Range;

public class HelpCommand extends Command {

    @Override
    public String getCommandName() {
        return "help";
    }

    @Override
    public String getDescription() {
        return "Get information about other commands";
    }

    @Override
    public void run(ParsedArguments args) throws Exception {
        //not used
    }

    public void run(Command subject) {
        // A null subject means no known command was named, so the application-wide help is shown
        // instead.
        if (subject != null) {
    
            //print the help header
            System.out.format("Help for %s command%n", subject.getCommandName());
    
            StringBuilder description = new StringBuilder();
            description.append("Description:\n");
            description.append(subject.getDescription());
            description.append("\n");
            description.append(subject.getDescriptionSupplement());
            
            // Wraps the description to 77 characters per line before printing.
            final int lineCharLimit = 77;
            System.out.println();
            System.out.println(Command.blockWrite(description.toString(), lineCharLimit, true));
    
            System.out.format("%nOption descriptions:%n");
            
            //print options
            StringBuilder optionsHelp = new StringBuilder();
            subject.getFormattedOptionsHelp(optionsHelp);
            // Each option help line is indented by three spaces, so "-s ..." prints as "   -s
            // ...".
            for(String line : optionsHelp.toString().split("\n")) {
                System.out.format("   %s%n", line);
            }
    
            System.out.format("%nExample commands: %n%s%n", subject.getExamples());
        } else {
            ZebraCommandLineApp.printTopLevelHelp();
        }
    }

    @Override
    protected Range getExpectedArgRange() {
        // One argument: the name of the command to describe.
        return ZebraCommandConstants.ONE_ARG_RANGE;
    }

    @Override
    public String getHelpMessage() {
        return getDefaultHelpWithCustomUsage(String.format("usage: %s %s <command>%n",
                ZebraCommandConstants.CMD_PREFIX, getCommandName()));
    }

    @Override
    public String getExamples() {
        StringBuilder examples = new StringBuilder();

        examples.append("Get the help for help\n");
        // Produces "help help", showing help being asked about itself.
        examples.append(String.format("\t%s %s %s", ZebraCommandConstants.CMD_PREFIX, getCommandName(), getCommandName()));

        return examples.toString();
    }
}
