/*
 * Lists the printer files that match an optional filter and prints them as plain lines, JSON or
 * XML. run picks the filter, falling back to the default pattern, builds a connection from the
 * first argument and calls PrinterUtil.listFiles. An empty result prints a fixed message, whatever
 * format was asked for. Otherwise listFiles chooses the format, checking JSON before XML, and
 * plain lines are the fallback.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.fasterxml.jackson.databind.SerializationFeature;
import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.OptionGroup;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;
import com.zebra.sdk.util.internal.Range;
import com.zebra.sdk.util.internal.XmlUtil;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ListFilesCommand extends Command {
    
    /**
     * The printer is required and the filter is optional, so one or two arguments are accepted.
     */
    private static final Range ARG_RANGE = new Range(1, 2);
    private static final int CONNECTION_ARG_INDEX = 0;
    private static final int FILTER_INDEX = 1;
    /**
     * Used when no filter argument is given; following the "E:*.ZPL" example pattern, it spans
     * every drive and name.
     */
    private static final String DEFAULT_FILTER = "*:*.*";
    private static final Option XML_OPTION = new Option("x", "xml", "Output files as XML");
    private static final Option JSON_OPTION = new Option("j", "json", "Output files as JSON");
    
    public ListFilesCommand() {
        options.add(ZebraCommandConstants.DRIVER_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(XML_OPTION);
        options.add(JSON_OPTION);
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
        // Verbose, XML and JSON are registered together as one option group.
        groups.add(OptionGroup.createGroup(ZebraCommandConstants.VERBOSE_OPTION, XML_OPTION, JSON_OPTION));
    }

    @Override
    public String getCommandName() {
        return "ls";
    }

    @Override
    public String getDescription() {
        return "Lists the files on the remote printer";
    }

    @Override
    public void run(ParsedArguments args) throws Exception {
        String filter = null;
        if (args.getArg(FILTER_INDEX) != null) {
            filter = args.getArg(FILTER_INDEX);
            verboseFormatPrint("Listing files matching %s%n", filter);
        } else {
            verbosePrint("Listing all files");
            filter = DEFAULT_FILTER;
        }
        
        String[] files = PrinterUtil.listFiles(getConnectionFromArgs(args, args.getArg(CONNECTION_ARG_INDEX)), filter);
        // This check comes before any format choice, so --json or --xml still print this plain
        // message on an empty result.
        if (files.length == 0) {
            System.out.println("No files found.");
        } else {
            listFiles(files, args);
        }
    }
    
    private void listFiles(String[] files, ParsedArguments args) throws Exception {
        if (args.containsOption(JSON_OPTION)) {
            // Wraps the array under a single key, giving an indented object such as {"files" :
            // ["E:A.ZPL"]}.
            Map<String, String[]> map = new HashMap<String, String[]>();
            map.put("files", files);
            System.out.println(JacksonObjectMapperFactory.getInstance().enable(SerializationFeature.INDENT_OUTPUT)
                    .writeValueAsString(map));
        } else if (args.containsOption(XML_OPTION)){
            printFilesAsXml(files);
        } else {
            for (String file : files) {
                System.out.println(file);
            }
        }
    }
    
    private void printFilesAsXml(String[] files) throws Exception {
        // The new document only serves to create nodes; the root element is serialized directly
        // and is never attached to it.
        final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        final Element rootElement = document.createElement("PRINTER_FILES");
        for (String file : files) {
            final Element fileElement = document.createElement("FILE");
            fileElement.appendChild(document.createTextNode(file));
            // Each name becomes the text of its own FILE child, in the order the printer returned
            // them.
            rootElement.appendChild(fileElement);
        }
        System.out.println(XmlUtil.xmlToString(rootElement));
    }

    @Override
    protected Range getExpectedArgRange() {
        // The one-to-two range allows the filter to be left out.
        return ARG_RANGE;
    }

    @Override
    public String getHelpMessage() {
        return getDefaultHelpWithCustomUsage(String.format("usage: %s %s <printer> <optionalFilter>%n",
                ZebraCommandConstants.CMD_PREFIX, getCommandName()));
    }

    @Override
    public String getExamples() {
        // The examples show a port suffix on the address, a drive filter, the driver option and
        // JSON output.
        StringBuilder examples = new StringBuilder();

        examples.append("List all the files on a printer connecting to port 6101\n");
        examples.append(String.format("\t%s %s 1.2.3.4:6101%n", ZebraCommandConstants.CMD_PREFIX, getCommandName()));
        
        examples.append("List all zpl files on the E drive on a printer\n");
        examples.append(String.format("\t%s %s 1.2.3.4 E:*.ZPL%n", ZebraCommandConstants.CMD_PREFIX, getCommandName()));
        
        examples.append("List all zpl files on the E drive on a printer via ZDesigner Driver\n");
        examples.append(String.format("\t%s %s \"ZDesigner QLn320\" E:*.ZPL --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));
        
        examples.append("List all zpl files on the E drive on a printer outputing as JSON\n");
        examples.append(String.format("\t%s %s 1.2.3.4 E:*.ZPL --%s%n", ZebraCommandConstants.CMD_PREFIX, getCommandName(), JSON_OPTION.getLongName()));
        
        return examples.toString();
    }
}
