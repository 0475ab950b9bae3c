package com.zebra.sdk.printer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Fills the variable fields of a ZPL template with XML data, one label per record.
 * <p>
 * Each child element of the root is one record; each child element of a record is one field,
 * keyed by its <code>name</code> attribute if it has one, else by its element name. The key is a
 * field number or a field name, as for {@link CsvPrinter}:
 * <pre>
 * &lt;labels&gt;
 *   &lt;label&gt;&lt;field name="1"&gt;John Smith&lt;/field&gt;&lt;Address&gt;1 Main St&lt;/Address&gt;&lt;/label&gt;
 * &lt;/labels&gt;
 * </pre>
 */
public class XmlPrinter {

    /**
     * Prints the template once per XML record.
     *
     * @param data the XML data
     * @param templatePath path of the ZPL template file
     * @param defaultQuantity the label quantity (^PQ) of every label, e.g. "1"; unused if the
     *        template sets its own ^PQ
     * @param out where the labels are written (not closed)
     * @throws FileNotFoundException if the template file cannot be opened
     * @throws IllegalArgumentException if the data is not well-formed XML
     * @throws UncheckedIOException if the data cannot be read or the labels cannot be written
     */
    public static void print(InputStream data, String templatePath, String defaultQuantity, OutputStream out) throws FileNotFoundException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getDocumentElement();
            List<Map<String, String>> records = new ArrayList<Map<String, String>>();
            for (Element recordElement : childElements(root)) {
                Map<String, String> record = new HashMap<String, String>();
                for (Element field : childElements(recordElement)) {
                    String key = field.hasAttribute("name") ? field.getAttribute("name") : field.getTagName();
                    record.put(key, field.getTextContent());
                }
                records.add(record);
            }
            CsvPrinter.printRecords(records, templatePath, defaultQuantity, out);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (SAXException e) {
            throw new IllegalArgumentException("Invalid XML data: " + e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Element> childElements(Element parent) {
        List<Element> elements = new ArrayList<Element>();
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) children.item(i));
            }
        }
        return elements;
    }
}
