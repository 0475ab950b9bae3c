package com.zebra.sdk.util.internal;

import org.w3c.dom.Node;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.StringWriter;

/**
 * XML helpers.
 */
public class XmlUtil {

    private XmlUtil() {
    }

    /**
     * Serializes an XML node, with an XML declaration and indented.
     *
     * @param node The node to serialize.
     * @return The XML text.
     * @throws TransformerException The node could not be serialized.
     */
    public static String xmlToString(Node node) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(writer));
        return writer.toString();
    }
}
