package com.zebra.sdk.commandline.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The command, options and positional arguments of one command line, as built by {@link Parser}.
 * An option given as <code>-x</code> or <code>--xml</code> is found through either name of its
 * {@link Option}.
 */
public class ParsedArguments {
    private String command;
    private List<String> args = new ArrayList<String>();
    // Option name as given (without dashes) to its value, or null when no value followed it
    private Map<String, String> options = new HashMap<String, String>();

    /**
     * Sets the command name.
     *
     * @param command the first argument of the command line
     */
    public void setCommand(String command) {
        this.command = command;
    }

    /**
     * @return the command name, or null if none was given
     */
    public String getCommand() {
        return command;
    }

    /**
     * Adds an option.
     *
     * @param name the option name without dashes, short or long
     * @param value the value that followed the option, or null
     */
    public void addOption(String name, String value) {
        options.put(name, value);
    }

    /**
     * Adds a positional argument.
     *
     * @param arg the argument
     */
    public void addArg(String arg) {
        args.add(arg);
    }

    /**
     * Gets a positional argument.
     *
     * @param index the position, from 0
     * @return the argument, or null if there are not that many
     */
    public String getArg(int index) {
        return index >= 0 && index < args.size() ? args.get(index) : null;
    }

    /**
     * @return the number of positional arguments
     */
    public int getArgSize() {
        return args.size();
    }

    /**
     * Tells whether an option was given by its short or its long name.
     *
     * @param option the option to look for
     * @return true if the option was given
     */
    public boolean containsOption(Option option) {
        return findKey(option) != null;
    }

    /**
     * Gets the value given with an option.
     *
     * @param option the option
     * @return the value, or null if the option was not given or had no value
     */
    public String getOptionArgument(Option option) {
        String key = findKey(option);
        return key == null ? null : options.get(key);
    }

    // The name under which the option was given, or null
    private String findKey(Option option) {
        if (option.getName() != null && options.containsKey(option.getName())) {
            return option.getName();
        }
        if (option.getLongName() != null && options.containsKey(option.getLongName())) {
            return option.getLongName();
        }
        return null;
    }
}
