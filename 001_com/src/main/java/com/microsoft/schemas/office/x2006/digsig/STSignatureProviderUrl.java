/*
 * Gives the string-valued schema type STSignatureProviderUrl a Java face. The interface extends
 * XmlString, so its instances carry a text value, and the constant type ties it to the compiled
 * schema type system. Every method of the nested Factory hands that same SchemaType, together with
 * a source or options, to the XmlBeans context type loader and casts what comes back. Creating,
 * parsing and stream validation are all done by the library, not by code here. No state is held
 * beyond the type constant, and the calls need no particular order.
 */
package com.microsoft.schemas.office.x2006.digsig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.bellanor.apache.xmlbeans.SchemaType;
import org.bellanor.apache.xmlbeans.XmlBeans;
import org.bellanor.apache.xmlbeans.XmlException;
import org.bellanor.apache.xmlbeans.XmlOptions;
import org.bellanor.apache.xmlbeans.XmlString;
import org.bellanor.apache.xmlbeans.xml.stream.XMLInputStream;
import org.bellanor.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public interface STSignatureProviderUrl extends XmlString {
    /**
     * Resolved once, when the interface is first initialized: the type system is found through
     * this interface's own class loader, then a handle is looked up inside it. As an interface
     * field it is implicitly public, static and final. If the lookup throws, the interface fails
     * to initialize, and so every Factory call fails with it.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(STSignatureProviderUrl.class.getClassLoader(), "shaded.schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE").resolveHandle("stsignatureproviderurl801etype");

    /**
     * A class nested in an interface is implicitly public and static; this one only gathers static
     * helpers bound to the type above.
     */
    final class Factory {
        public static STSignatureProviderUrl newValue(Object obj) {
            // Converts a plain Java value through the schema type itself rather than through the
            // context loader; the cast assumes the type returns an instance of this interface.
            return (STSignatureProviderUrl) STSignatureProviderUrl.type.newValue(obj);
        }

        public static STSignatureProviderUrl newInstance() {
            // Passing null as options, here and in every overload below that takes no options,
            // makes the loader fall back to its defaults.
            return (STSignatureProviderUrl) XmlBeans.getContextTypeLoader().newInstance(STSignatureProviderUrl.type, null);
        }

        public static STSignatureProviderUrl newInstance(XmlOptions options) {
            return (STSignatureProviderUrl) XmlBeans.getContextTypeLoader().newInstance(STSignatureProviderUrl.type, options);
        }

        /**
         * Reads the text as a whole XML document of this type; malformed XML surfaces as
         * XmlException, and a result of any other Java type would fail at the cast with
         * ClassCastException.
         */
        public static STSignatureProviderUrl parse(String xmlAsString) throws XmlException {
            return (STSignatureProviderUrl) XmlBeans.getContextTypeLoader().parse(xmlAsString, STSignatureProviderUrl.type, null);
        }

        public static STSignatureProviderUrl parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (STSignatureProviderUrl) XmlBeans.getContextTypeLoader().parse(xmlAsString, STSignatureProviderUrl.type, options);
        }

        /**
         * The File, URL, InputStream and Reader overloads also declare IOException, because
         * opening or reading the source can fail before any XML is parsed.
         */
        public static STSignatureProviderUrl parse(File xmlFile) throws XmlException, IOException {
            return (STSignatureProviderUrl) XmlBeans.getContextTypeLoader().parse(xmlFile, STSignatureProviderUrl.type, null);
        }

        public static STSignatureProviderUrl parse(File xmlFile, XmlOptions options) throws XmlException, IOException {
            return (STSignatureProviderUrl) XmlBeans.getContextTypeLoader().parse(xmlFile, STSignatureProviderUrl.type, options);
        }

        public static STSignatureProviderUrl parse(URL u) throws XmlException, IOException {
            return (STSignatureProviderUrl) XmlBeans.getContextTypeLoader().parse(u, STSignatureProviderUrl.type, null);
        }

        public static STSignatureProviderUrl parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (STSignatureProviderUrl) XmlBeans.getContextTypeLoader().parse(u, STSignatureProviderUrl.type, options);
        }

        public static STSignatureProviderUrl parse(InputStream is) throws XmlException, IOException {
            return (STSignatureProviderUrl) XmlBeans.getContextTypeLoader().parse(is, STSignatureProviderUrl.type, null);
        }

        public static STSignatureProviderUrl parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (STSignatureProviderUrl) XmlBeans.getContextTypeLoader().parse(is, STSignatureProviderUrl.type, options);
        }

        public static STSignatureProviderUrl parse(Reader r) throws XmlException, IOException {
            return (STSignatureProviderUrl) XmlBeans.getContextTypeLoader().parse(r, STSignatureProviderUrl.type, null);
        }

        public static STSignatureProviderUrl parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (STSignatureProviderUrl) XmlBeans.getContextTypeLoader().parse(r, STSignatureProviderUrl.type, options);
        }

        /**
         * The StAX reader and DOM Node overloads take input that is already open or in memory, so
         * only XmlException is declared.
         */
        public static STSignatureProviderUrl parse(XMLStreamReader sr) throws XmlException {
            return (STSignatureProviderUrl) XmlBeans.getContextTypeLoader().parse(sr, STSignatureProviderUrl.type, null);
        }

        public static STSignatureProviderUrl parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (STSignatureProviderUrl) XmlBeans.getContextTypeLoader().parse(sr, STSignatureProviderUrl.type, options);
        }

        public static STSignatureProviderUrl parse(Node node) throws XmlException {
            return (STSignatureProviderUrl) XmlBeans.getContextTypeLoader().parse(node, STSignatureProviderUrl.type, null);
        }

        public static STSignatureProviderUrl parse(Node node, XmlOptions options) throws XmlException {
            return (STSignatureProviderUrl) XmlBeans.getContextTypeLoader().parse(node, STSignatureProviderUrl.type, options);
        }

        /**
         * Besides XmlException, these may pass on XMLStreamException raised by the event stream
         * itself.
         */
        public static STSignatureProviderUrl parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (STSignatureProviderUrl) XmlBeans.getContextTypeLoader().parse(xis, STSignatureProviderUrl.type, null);
        }

        public static STSignatureProviderUrl parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (STSignatureProviderUrl) XmlBeans.getContextTypeLoader().parse(xis, STSignatureProviderUrl.type, options);
        }

        /**
         * Asks the loader for a stream built over xis that validates against this type; no
         * instance is created and nothing is cast.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, STSignatureProviderUrl.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, STSignatureProviderUrl.type, options);
        }

        /**
         * Private and empty, so Factory cannot be instantiated and serves only as a holder for its
         * static methods.
         */
        private Factory() {
        }
    }
}
