/*
 * Collects every printer a discovery reports and prints them in one of three forms. In plain mode
 * each printer is printed as soon as it is found. For JSON or XML, output waits for
 * discoveryFinished, which prints the whole list at once: JSON as an object whose "printers" key
 * holds one map per printer, or XML as a PRINTERS element holding one PRINTER element per printer.
 * If nothing was found, every mode prints "No printers found." instead.
 */
package com.zebra.sdk.commandline.internal;

import com.fasterxml.jackson.databind.SerializationFeature;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;
import com.zebra.sdk.util.internal.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Prints the printers that a discovery finds, as plain lines, XML or JSON.
 */
public class CommandLineDiscoHandler implements DiscoveryHandler {
    private final boolean isXml;
    private final boolean isJson;
    /**
     * The list is filled in every mode, so plain mode can still tell at the end whether anything
     * was found.
     */
    private final List<DiscoveredPrinter> printers = new ArrayList<DiscoveredPrinter>();

    /**
     * Creates a handler for the chosen output format; with neither flag the output is plain.
     *
     * @param isXml true to print XML
     * @param isJson true to print JSON
     */
    public CommandLineDiscoHandler(boolean isXml, boolean isJson) {
        this.isXml = isXml;
        this.isJson = isJson;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void foundPrinter(DiscoveredPrinter printer) {
        printers.add(printer);
        // Only plain mode prints at once, because the JSON and XML forms need the whole list.
        if (!isXml && !isJson) {
            System.out.println(printer);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void discoveryFinished() {
        try {
            if (printers.isEmpty()) {
                System.out.println("No printers found.");
            } else if (isJson) {
                List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
                for (DiscoveredPrinter printer : printers) {
                    maps.add(printer.getDiscoveryDataMap());
                }
                Map<String, List<Map<String, String>>> map = new HashMap<String, List<Map<String, String>>>();
                map.put("printers", maps);
                System.out.println(JacksonObjectMapperFactory.getInstance().enable(SerializationFeature.INDENT_OUTPUT)
                        .writeValueAsString(map));
            } else if (isXml) {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element rootElement = document.createElement("PRINTERS");
                for (DiscoveredPrinter printer : printers) {
                    Element printerElement = document.createElement("PRINTER");
                    for (Map.Entry<String, String> item : printer.getDiscoveryDataMap().entrySet()) {
                        // Each discovery data key becomes an element name holding its value as
                        // text. A key that is not a legal XML name makes createElement throw.
                        Element itemElement = document.createElement(item.getKey());
                        itemElement.appendChild(document.createTextNode(item.getValue()));
                        printerElement.appendChild(itemElement);
                    }
                    rootElement.appendChild(printerElement);
                }
                System.out.println(XmlUtil.xmlToString(rootElement));
            }
        } catch (Exception e) {
            // Any failure while building or printing the output is shown only as its message and
            // is not rethrown.
            System.out.println(e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void discoveryError(String message) {
        System.out.println(message);
    }
}
