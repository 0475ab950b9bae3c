package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.OptionGroup;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.util.internal.Range;
import com.zebra.sdk.util.internal.StringUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An abstract class that defines the outline of the methods and describes default methods
 * necessary in a command line program
 *
 */
public abstract class Command {
    /**
     * Insertion order here is the order in which help lists the options. Adding an equal Option
     * again has no effect.
     */
    protected Set<Option> options = new LinkedHashSet<Option>();
    /**
     * validateOptions checks groups in this order and throws the first failing group's message.
     */
    protected List<OptionGroup> groups = new ArrayList<OptionGroup>();
    protected boolean isVerbose = false;
    
    /**
     * Gets the command name of this object.
     * <p>
     * This is the command name that user will enter into console to run the command
     * @return name of the command
     */
    public abstract String getCommandName();
    
    /**
     * Gets the description of what this command is.
     * @return description of this object
     */
    public abstract String getDescription();
    
    /**
     * Gets the supplement to the description of the command.
     * <p>
     * Not necessary for running the command.
     * @return description supplement of this object
     */
    public String getDescriptionSupplement() {
        return "";
    }
    
    /**
     * Runs the command.
     * <p>
     * Execute the command accordingly with all the command line arguments.
     * @param commandLine object containing the program name, options, and arguments.
     * @throws Exception if there is an error with running the command
     */
    public abstract void run(ParsedArguments commandLine) throws Exception;
    
    /**
     * Gets expected range of number of arguments for this command.
     * @return range of expected number of arguments
     */
    abstract protected Range getExpectedArgRange();
    
    /**
     * Adds an option to the list of valid options for this command line program.
     * @param option to add
     */
    public void addOption(Option option) {
        options.add(option);
    }
    
    /**
     * Adds multiple options to the list of valid options for this command line program.
     * @param options to add
     */
    protected void addOptions(Option...options) {
        for (Option option : options) {
            this.options.add(option);
        }
    }
    
    /**
     * Sets a boolean flag if the output should be verbose or not.
     * @param isVerbose verbose flag
     */
    public void setVerbose(boolean isVerbose) {
        this.isVerbose = isVerbose;
    }
    
    /**
     * Returns a boolean flag if the command line arguments are a valid length.
     * @return true if arguments length are valid, false otherwise
     * @param numOfArgs length of the arguments
     */
    protected boolean isArgLengthValid(int numOfArgs) {
        return getExpectedArgRange().containsInt(numOfArgs);
    }
    
    /**
     * Prints out the desired message only if applicable.
     * This prints message when it is set to an "verbose" mode,
     * and does nothing if it is not on "verbose" mode.
     * @param message to print
     */
    protected void verbosePrint(String message) {
        if (isVerbose) {
            System.out.println(message);
        }
    }
    
    /**
     * Convenience Method that executes <code>System.out.format(String, Object... )</code>
     * under "verbose" mode. This method will only format-print the arguments if it is set to an "verbose" mode.
     * Otherwise, this does nothing.
     * @param message to print
     */
    protected void verboseFormatPrint(String message, Object ... arguments) {
        if (isVerbose) {
            System.out.format(message, arguments);
        }
    }
    
    /**
     * Get default help message pertaining usage, description, and options.
     * @return default help message
     */
    public String getDefaultHelpMessage() {
        return getDefaultHelpWithCustomUsage(String.format("usage: %s %s [<options>]%n", 
                ZebraCommandConstants.CMD_PREFIX, getCommandName()));
    }
    
    /**
     * Get default help message pertaining description and options, but with custom usage.
     * @param usage
     * @return default help message with custom usage
     */
    protected String getDefaultHelpWithCustomUsage(String usage) {
        StringBuilder help = new StringBuilder();
        help.append(usage);
        String description = String.format("%n%n%s%n%n", getDescription());
        help.append(description);
        help.append("Options include:\n");
        getFormattedOptionsHelp(help);
        help.append("\n use --help option to display this message\n");
        return help.toString();
    }
    
    /**
     * Gets a help text describing the options from the options details provided.
     * @param help - a StringBuilder to append help to
     */
    protected void getFormattedOptionsHelp(final StringBuilder help) {
        // Three passes: measure the widest flag text, then pad it and append the argument name,
        // then pad to the widest result and append the wrapped description. For example,
        // "-a/--all" (8) beside "-c/--config" (11) gets 3 spaces.
        int nameAndCmdMaxLength = 0;
        
        // Lookups depend on Option equals/hashCode matching the set's. Output order comes from
        // iterating options, not this map.
        Map<Option, StringBuilder> nameAndCmd = new HashMap<Option, StringBuilder>();
        // first loop to determine the length of a combination of name and argument
        for (Option opt : options) {
            StringBuilder subHelp = new StringBuilder();
            String longName = opt.getLongName();
            String shortName = opt.getName();
            
            if (longName == null) {
                subHelp.append(String.format("-%s", shortName));
            } else if (shortName == null) {
                subHelp.append(String.format("--%s", longName));
            } else {
                subHelp.append(String.format("-%s/--%s", shortName, longName));
            }
            
            if (nameAndCmdMaxLength < subHelp.length()) {
                nameAndCmdMaxLength = subHelp.length();
            }
            nameAndCmd.put(opt, subHelp);
        }
        
        // Second loop where we write the text out
        int maxLength = 0;
        for (Option opt : options) {
            StringBuilder sb = nameAndCmd.get(opt);
            // The first pass guarantees sb.length() is at most nameAndCmdMaxLength, so the repeat
            // count is never negative.
            sb.append(StringUtilities.repeat(" ", nameAndCmdMaxLength - sb.length()));
            if (opt.getArgName() != null) {
                sb.append(String.format(" <%s>", opt.getArgName()));
            }
            if (maxLength < sb.length()) {
                maxLength = sb.length();
            }
        }

        for (Option opt : options) {
            StringBuilder sb = nameAndCmd.get(opt);
            sb.append(StringUtilities.repeat(" ", maxLength - sb.length()));
            // Descriptions start at column maxLength + 3 (after " - "), so the width is 80 minus
            // that. blockWrite indents by 80 - width, which equals the same column, so
            // continuation lines line up. A width of zero or less is clamped to 1 when wrapping.
            sb.append(String.format(" - %s\n", blockWrite(opt.getDescription(), 80 - (maxLength + 3), true)));
            help.append(sb);
        }

    }
    
    
    /**
     * Gets the "help" method unique to this command.
     * @return help message unique to command
     */
    public abstract String getHelpMessage();
    
    /**
     * Prints the help message by using <code>System.out</code>.
     */
    public void printHelpMessage() {
        System.out.println( getHelpMessage() );
    }
    
    /**
     * Prints a accompanying exception message with help message. First prints the exception message followed by
     * the default help message, unique to this command.
     *<p>
     * @param e to print with help message
     */
    public void printHelpMessage(Exception e) {
        // A null exception message prints as "null" before the help.
        System.out.println(e.getMessage());
        System.out.println( getHelpMessage() );
    }
    
    /**
     * Validates each options. Checks for required arguments and value
     * provided for mutually exclusion options.
     * @param parsedArguments - A wrapper object that contains the parsed options and arguments
     * @throws IllegalArgumentException if an error occurred during validation
     *         containing a message describing the error
     */
    public void validateOptions(final ParsedArguments parsedArguments) throws IllegalArgumentException {
    	
        // This must run before the length check. A value the parser attached to an option declared
        // without an argument is counted as a positional argument.
        for (Option option : options) {
            if (parsedArguments.containsOption(option) && !option.hasArg()) {
                String arg = parsedArguments.getOptionArgument(option);
                if (arg != null) {
                    parsedArguments.addArg(arg);
                }
            }
        }
        // check the length of arguments..
        if (!isArgLengthValid(parsedArguments.getArgSize())) {
            throw new IllegalArgumentException("Invalid argument length.");
        }
        
        // check the options whether if they contain the arguments or not
        for (Option option : options) {
            // This check runs after the length check, so a wrong argument count is reported first.
            if (parsedArguments.containsOption(option) && option.argRequired() && parsedArguments.getOptionArgument(option) == null) {
                // The error names the long option name and falls back to the short one.
                throw new IllegalArgumentException(String.format("Argument for %s must be supplied", (option.getLongName() != null ? option.getLongName() : option.getName())));
            }
        }
        
        for (OptionGroup group : groups) {
            if (!group.isValid(parsedArguments)) {
                throw new IllegalArgumentException(group.getErrorMessage());
            }
        }

    }
    
    /**
     * Gets examples for running and executing the command
     * @return example string for running the command
     */
    public abstract String getExamples();
    
    /**
     * Gets the connection string by processing the command line arguments
     * @param parsedArguments - A wrapper object that contains the parsed options and arguments
     * @param printerArg Printer argument that is either the address of the printer or printer's drivers' name
     * @return - The connection string for the printer
     * @throws Exception if there is an Error getting the connection from the provided arguments
     */
    protected String getConnectionFromArgs(final ParsedArguments parsedArguments, final String printerArg) throws Exception {
        String connectionStr = "";
        // The driver option is tested first, so it takes precedence if both options are present.
        // With neither option, printerArg is passed through unchanged.
        if (parsedArguments.containsOption(ZebraCommandConstants.DRIVER_OPTION)) {
            connectionStr = "USB:" + printerArg;
            verboseFormatPrint("Connecting via ZDesigner Driver to %s%n", printerArg);
        } else if (parsedArguments.containsOption(ZebraCommandConstants.TCP_OPTION)) {
            connectionStr = "TCP:" + printerArg;
            verboseFormatPrint("Connecting via TCP to %s%n", printerArg);
        } else {
            connectionStr = printerArg;
            verboseFormatPrint("Connecting to %s%n", connectionStr);
        }
        return connectionStr;
    }
    
    /**
     * Block writes a String, wrapping non-null text from the beginning of the input string after <code>width</code>
     * number of characters.
     * @param text text to wrap
     * @param width to wrap
     * @param indent true if all lines but the first are to be indented
     * @return string after wrapping the input string
     */
    public static String blockWrite(final String text, final int width, final boolean indent) {
        // Get the rightmost indent within reason -- we won't use the full indent all the time.
        String indentSpaces = "";
        // The indent is 80 - width spaces, which matches the text column when callers pass width =
        // 80 - column.
        if (indent) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < 80-width; i++) { 
                sb.append(" ");
            }
            indentSpaces = sb.toString();
        }
       
        // And wrap any text at the width specified.  Line by line, if the string
        // contained newlines.
        String[] lines = text.split("\n");
        StringBuilder wrappedText = new StringBuilder();
        for (String t : lines) {
            wrappedText.append(wrapStringWithoutNewlines(t, width, indentSpaces).trim() + "\n" + indentSpaces);
        }
        
        // Every line was followed by "\n" plus indent. This removes that tail, along with any
        // whitespace-only lines at the end.
        wrappedText = new StringBuilder(wrappedText.toString().replaceAll("\\n\\s*$", ""));
        return wrappedText.toString();
    }
    
    /**
     * Wrap a block of text.
     * @param str the text to be wrapped (no newlines)
     * @param wrapLength the maximum length before wrapping
     * @param indent the indent placed after each inserted newline
     * @return the wrapped string
     */
    private static String wrapStringWithoutNewlines(final String str, final int wrapLength, 
		final String indent) {
        int effectiveWrapLength = wrapLength;
	    if (str == null) {
	        return null;
	    }
	    String newLine = "\n" + indent;
	    // The width is clamped to 1 so each pass of the loop can make progress.
	    if (effectiveWrapLength < 1) {
	        effectiveWrapLength = 1;
	    }
	    int inputLineLength = str.length();
	    int offset = 0;
	    StringBuilder wrappedLine = new StringBuilder(inputLineLength + 32);

	    while (inputLineLength - offset > effectiveWrapLength) {
	        // Spaces at the current offset are skipped so wrapped lines don't start with a space.
	        if (str.charAt(offset) == ' ') {
	            offset++;
	            continue;
	        }
	        // This finds the last space at or before offset + wrapLength. For "aaa bbb ccc" with
	        // width 5 it breaks after "aaa" and after "bbb", then passes "ccc" through.
	        int spaceToWrapAt = str.lastIndexOf(' ', effectiveWrapLength + offset);

	        if (spaceToWrapAt >= offset) {
	            // normal case
	            wrappedLine.append(str.substring(offset, spaceToWrapAt));
	            wrappedLine.append(newLine);
	            offset = spaceToWrapAt + 1;

	        } else {
	            // really long word or URL
	            // chop up the word
	            spaceToWrapAt = str.indexOf(' ', effectiveWrapLength + offset);
	            if (spaceToWrapAt >= 0) {
	                wrappedLine.append(str.substring(offset, spaceToWrapAt));
	                wrappedLine.append(newLine);
	                offset = spaceToWrapAt + 1;
	            } else {
	                // With no space left, the rest is appended as is and the loop ends.
	                wrappedLine.append(str.substring(offset));
	                offset = inputLineLength;
	            }
	        }
	    }
	    // Whatever is left in line is short enough to just pass through
	    wrappedLine.append(str.substring(offset));

	    return wrappedLine.toString();
    }
 
}
