package com.zebra.sdk.commandline.internal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for converting a raw string array into {@link ParsedArguments}.
 */
public class Parser {
    
    /**
     * An option is one or two dashes followed by word characters, and the whole argument must
     * match. Group 1 is the name without dashes. "-5" counts as an option, while "-" alone or
     * "--a-b" does not.
     */
    private static Pattern optPattern = Pattern.compile("-{1,2}?([\\w]+)");
    
    /**
     * Parses the argument list and produces a structured {@link ParsedArguments} object.
     * 
     * @param args
     *        The argument list, usually passed by the main method.
     * 
     * @return
     *        The parsed arguments list represented as a {@link ParsedArguments} object.
     */
    public static ParsedArguments parse(String[] args) {
        ParsedArguments parsedArgs = new ParsedArguments();

        // With no arguments, or when the first argument is an option, no command is set. main then
        // prints top-level help.
        if (args.length > 0 && !optPattern.matcher(args[0]).matches()) {
            
            // First arg is command:
            parsedArgs.setCommand(args[0]);
            
            for (int i = 1; i < args.length; i++) {
                
                Matcher matcher = optPattern.matcher(args[i]);
    
                // Current arg is an option:
                if (matcher.matches()) {
                    
                    // Next arg is not an option:
                    if ((i + 1) < args.length && !optPattern.matcher(args[i+1]).matches()) {                
                        parsedArgs.addOption(matcher.group(1), args[i+1]);
                        // This skips the argument just consumed as the option's value.
                        i++;
                    } else {                    
                        parsedArgs.addOption(matcher.group(1), null);
                    }
                    
                // Current arg is argument:
                } else {
                    parsedArgs.addArg(args[i]);
                }
            }
        }
        
        return parsedArgs;
    }
}
