package com.miretia.internal.openxml.xml;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.function.Consumer;

/**
 * An XML element being read: local name, attributes by local name, children, outer XML.
 */
public final class XmlElement {

    private final Element element;

    XmlElement(Element element) {
        this.element = element;
    }

    /** Parses an XML fragment and hands its root element to the handler. */
    public static void parse(String xml, Consumer<XmlElement> handler) throws IOException {
        parse(new InputSource(new StringReader(xml)), handler);
    }

    /** Parses an XML part and hands its root element to the handler. */
    public static void parse(byte[] xml, Consumer<XmlElement> handler) throws IOException {
        parse(new InputSource(new ByteArrayInputStream(xml)), handler);
    }

    private static void parse(InputSource source, Consumer<XmlElement> handler) throws IOException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(source).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e.getMessage(), e);
        }
        handler.accept(new XmlElement(root));
    }

    /** The local name (without prefix). */
    public String getLocalName() {
        return element.getLocalName();
    }

    /** The attribute with this local name, or null. */
    public String getAttribute(String localName) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            if (localName.equals(attribute.getLocalName()) && !"xmlns".equals(attribute.getPrefix())) {
                return attribute.getValue();
            }
        }
        return null;
    }

    public int getIntAttribute(String localName, int defaultValue) {
        String value = getAttribute(localName);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    public boolean getBooleanAttribute(String localName, boolean defaultValue) {
        String value = getAttribute(localName);
        return value == null ? defaultValue : "1".equals(value) || "true".equals(value);
    }

    /** The text content. */
    public String getText() {
        return element.getTextContent();
    }

    public XmlChildElements getChildElements() {
        return new XmlChildElements(element);
    }

    /** The outer XML, with the namespace declarations it uses. */
    public String getOuterXml() {
        LSSerializer serializer = ((DOMImplementationLS) element.getOwnerDocument().getImplementation()).createLSSerializer();
        serializer.getDomConfig().setParameter("xml-declaration", false);
        return serializer.writeToString(element);
    }
}
