package com.zebra.sdk.commandline.internal;

/**
 * A command line option, given as <code>-name</code> or <code>--longName</code>, that may take a
 * value in the next argument.
 * <p>
 * Two options are equal when their short and long names are equal.
 *
 * @see ParsedArguments
 * @see OptionGroup
 */
public class Option {
    private String name;
    private String longName;
    private String description;
    private String argName;
    private boolean hasArg = false;
    private boolean argRequired = false;

    /**
     * Creates an option with a short name only.
     *
     * @param name the short name, without dashes (e.g. "h")
     * @param description the text shown in help
     */
    public Option(String name, String description) {
        this(name, null, description);
    }

    /**
     * Creates an option with a short and a long name.
     *
     * @param name the short name, without dashes; may be null when the option has only a long name
     * @param longName the long name, without dashes (e.g. "help")
     * @param description the text shown in help
     */
    public Option(String name, String longName, String description) {
        this.name = name;
        this.longName = longName;
        this.description = description;
    }

    /**
     * Sets the long name.
     *
     * @param longName the long name, without dashes
     * @return this option
     */
    public Option setLongTitle(String longName) {
        this.longName = longName;
        return this;
    }

    /**
     * Declares that the option takes a value.
     *
     * @param argName the name of the value shown in help (e.g. "filePath")
     * @param required true if the value must be given with the option
     * @return this option
     */
    public Option addArg(String argName, boolean required) {
        this.argName = argName;
        this.hasArg = true;
        this.argRequired = required;
        return this;
    }

    /**
     * @return the short name, or null if the option has none
     */
    public String getName() {
        return name;
    }

    /**
     * @return the long name, or null if the option has none
     */
    public String getLongName() {
        return longName;
    }

    /**
     * @return the name of the option's value, or null if it takes none
     */
    public String getArgName() {
        return argName;
    }

    /**
     * @return the text shown in help
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return true if the option takes a value
     */
    public boolean hasArg() {
        return hasArg;
    }

    /**
     * @return true if the option's value must be given
     */
    public boolean argRequired() {
        return argRequired;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Option)) {
            return false;
        }
        Option other = (Option) obj;
        return (name == null ? other.name == null : name.equals(other.name))
                && (longName == null ? other.longName == null : longName.equals(other.longName));
    }

    @Override
    public int hashCode() {
        return 31 * (name == null ? 0 : name.hashCode()) + (longName == null ? 0 : longName.hashCode());
    }
}
