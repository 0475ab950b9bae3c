package com.zebra.sdk.commandline.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a set of {@link Option}s. A {@link OptionGroup} is mainly 
 * used to group exclusive options together. It includes functionality
 * to verify {@link ParsedArguments}. 
 * 
 * @see Option
 * @see ParsedArguments
 */
public class OptionGroup {
    // Internal list of options in the group
    private List<Option> options = new ArrayList<Option>();
    
    /**
     * Creates an {@link OptionGroup} with the specified {@link Option}s.
     * 
     * @param opts
     *        The {@link Option}s to add to the group
     * 
     * @return 
     *        The resulting {@link OptionGroup}.
     */
    public static OptionGroup createGroup(Option... opts) {
        // Options are kept in the order given, and getErrorMessage lists them in that order.
        OptionGroup group = new OptionGroup();
        for (Option o : opts) {
            group.addOption(o);
        }
        return group;
    }
    
    /**
     * The constructor is private, so groups can only be built through createGroup.
     */
    private OptionGroup() {
        // Groups are created through createGroup only
    }
    
    // Adds option to group
    private void addOption(Option option) {
        options.add(option);
    }
    
    /**
     * Determines if {@link ParsedArguments} are valid from the perspective of the
     * {@link OptionGroup}.
     * 
     * @param args
     *        The {@link ParsedArguments} to process and verify.
     * 
     * @return
     *        True if the verification was successful, false otherwise.
     */
    public boolean isValid(ParsedArguments args) {  
        // Counting stops as soon as a second member is found. A group is valid when none or
        // exactly one of its options is present, so it never requires one.
        int count = 0;
        
        for (Option o : options) {
            if (args.containsOption(o)) {
                count++;
            }
            
            // Invalid: if 2x+ exclusive options are found.
            if (count > 1) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Gets the error message for an invalid {@link ParsedArguments} object against
     * the {@link OptionGroup}.
     * 
     * @return
     *        The error message for an incompatible {@link ParsedArguments} object.
     */
    public String getErrorMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append("Only one of the following may be provided: ");
        
        for (Option o : options) {
            // An option without a long name is listed by its short form only, as "-x ".
            if (o.getLongName() != null) {
                sb.append(o.getName() == null ? String.format("--%s ", o.getLongName()) : String.format("-%s/--%s ", o.getName(), o.getLongName()));
            } else {
                sb.append(String.format("-%s ", o.getName()));
            }
        }
        return sb.toString();
    }
}
