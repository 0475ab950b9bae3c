/*
 * Unit checks of Parser, Option, OptionGroup and Command.blockWrite, plus full runs of the
 * template command through ZebraCommandLineAppTest.run that compare the exact error lines it
 * prints. XML and SAVE are built here and used only to look up parsed results; they work because
 * options with the same short and long names are equal.
 */
package com.zebra.sdk.commandline.internal;

import static com.zebra.sdk.commandline.internal.ZebraCommandLineAppTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.zebra.sdk.commandline.commands.internal.Command;

/**
 * The rules of option parsing and checking, and help text wrapping.
 */
public class OptionRulesTest {

    private static final String SEE_HELP = "See 'help template' for usage and options, or use verbose option for more details.";
    private static final Option XML = new Option("x", "xml", "XML print");
    private static final Option SAVE = new Option("s", "save", "Save").addArg("filePath", true);

    @Test
    public void parsing() {
        // The first word is the command; a is argument 0 and b argument 1, and getArg past the end
        // gives null.
        ParsedArguments args = Parser.parse(new String[] {"template", "a", "-x", "--save", "f.zpl", "b"});
        assertEquals("template", args.getCommand());
        assertTrue(args.containsOption(XML));
        assertNull(args.getOptionArgument(XML));
        assertEquals("f.zpl", args.getOptionArgument(SAVE));
        assertEquals(2, args.getArgSize());
        assertEquals("b", args.getArg(1));
        assertNull(args.getArg(2));

        args = Parser.parse(new String[] {"template", "--xml", "a", "--save"});
        assertTrue(args.containsOption(XML));
        // The parser takes a value after --xml as its argument even though XML declares none, and
        // --save as the last word has a null argument.
        assertEquals("a", args.getOptionArgument(XML));
        assertTrue(args.containsOption(SAVE));
        assertNull(args.getOptionArgument(SAVE));
        assertFalse(args.containsOption(new Option(null, "tcp", "")));

        // A leading option leaves no command.
        assertNull(Parser.parse(new String[] {"--help"}).getCommand());

        Set<Option> set = new HashSet<Option>();
        set.add(new Option("x", "xml", "one"));
        set.add(new Option("x", "xml", "two"));
        set.add(new Option(null, "xml", "three"));
        // Equality ignores the description but not the short name: the first two collapse into
        // one, while the third, with a null short name, stays.
        assertEquals(2, set.size());
    }

    @Test
    public void optionGroups() {
        // Each option is listed as -short/--long or in its only form, each followed by a space,
        // including the last one.
        assertEquals("Only one of the following may be provided: -d/--driver --tcp ",
                ZebraCommandConstants.TCP_USB_GROUP.getErrorMessage());
        assertEquals("Only one of the following may be provided: -h -x/--xml ",
                OptionGroup.createGroup(new Option("h", "Print help"), XML).getErrorMessage());
        assertTrue(ZebraCommandConstants.TCP_USB_GROUP.isValid(Parser.parse(new String[] {"c", "--tcp"})));
        // One member of the group is valid; two make it invalid.
        assertFalse(ZebraCommandConstants.TCP_USB_GROUP.isValid(Parser.parse(new String[] {"c", "--tcp", "-d"})));

        assertEquals(String.format("Only one of the following may be provided: -x/--xml -c/--csv %n%s%n", SEE_HELP),
                run("template", "a", "b", "-x", "--csv"));
    }

    @Test
    public void argumentCountsAndValues() {
        String invalid = String.format("Invalid argument length.%n%s%n", SEE_HELP);
        // template needs exactly two positional arguments; one or three give the same message.
        assertEquals(invalid, run("template", "a"));
        assertEquals(invalid, run("template", "a", "b", "c", "--xml"));
        // A value given to --xml, which takes none, is a positional argument
        assertEquals(invalid, run("template", "a", "b", "--xml", "c"));
        assertEquals(String.format("Must specify a valid data and template file.%n%s%n", SEE_HELP),
                run("template", "a", "--xml", "b"));
        // --save with no value after it is rejected with its own message.
        assertEquals(String.format("Argument for save must be supplied%n%s%n", SEE_HELP),
                run("template", "a", "b", "--xml", "--save"));
    }

    @Test
    public void blockWriteWraps() {
        // The arguments are the text, a width and an indent flag. Lines break at spaces, a word
        // longer than the width stays whole, and trailing blank lines are dropped. With the flag
        // set, continuation lines start with 80 minus the width in spaces: 73 for 7 and 75 for 5.
        assertEquals("aaa\nbbb\nccc", Command.blockWrite("aaa bbb ccc", 5, false));
        assertEquals("aaa bbb\n" + repeat(' ', 73) + "ccc", Command.blockWrite("aaa bbb ccc", 7, true));
        assertEquals("abcdefgh\nij", Command.blockWrite("abcdefgh ij", 3, false));
        assertEquals("one\n" + repeat(' ', 75) + "two", Command.blockWrite("one\ntwo\n\n", 5, true));
    }

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
