/*
 * Maps the schema type STSignatureType onto XmlInt, the XmlBeans type for xs:int, so its instances
 * hold a 32-bit integer rather than text. Its constant type is resolved from the same type system
 * as its sibling string types. The nested Factory sends every creation, parse and validation
 * request through the XmlBeans context type loader, or through the type for newValue, with that
 * constant. It then casts the result back to this interface, so callers get typed access without
 * touching the loader.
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
import org.bellanor.apache.xmlbeans.XmlInt;
import org.bellanor.apache.xmlbeans.XmlOptions;
import org.bellanor.apache.xmlbeans.xml.stream.XMLInputStream;
import org.bellanor.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public interface STSignatureType extends XmlInt {
    /**
     * Initialized once per class loader when the interface first loads. A failure here leaves the
     * interface unusable, since every Factory method reads this field.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(STSignatureType.class.getClassLoader(), "shaded.schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE").resolveHandle("stsignaturetypeae80type");

    final class Factory {
        public static STSignatureType newValue(Object obj) {
            // Conversion of obj into an integer-valued instance is left to the schema type; the
            // cast assumes the result implements this interface.
            return (STSignatureType) STSignatureType.type.newValue(obj);
        }

        public static STSignatureType newInstance() {
            // The null options mean the loader's defaults apply, as in every overload below that
            // takes no options.
            return (STSignatureType) XmlBeans.getContextTypeLoader().newInstance(STSignatureType.type, null);
        }

        public static STSignatureType newInstance(XmlOptions options) {
            return (STSignatureType) XmlBeans.getContextTypeLoader().newInstance(STSignatureType.type, options);
        }

        /**
         * The string must hold XML markup, not a bare number: it is parsed as a document whose
         * content the loader checks against this type, and failures come back as XmlException.
         */
        public static STSignatureType parse(String xmlAsString) throws XmlException {
            return (STSignatureType) XmlBeans.getContextTypeLoader().parse(xmlAsString, STSignatureType.type, null);
        }

        public static STSignatureType parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (STSignatureType) XmlBeans.getContextTypeLoader().parse(xmlAsString, STSignatureType.type, options);
        }

        /**
         * Overloads reading from a File, URL, InputStream or Reader declare IOException as well,
         * since fetching the bytes or characters can fail on its own.
         */
        public static STSignatureType parse(File xmlFile) throws XmlException, IOException {
            return (STSignatureType) XmlBeans.getContextTypeLoader().parse(xmlFile, STSignatureType.type, null);
        }

        public static STSignatureType parse(File xmlFile, XmlOptions options) throws XmlException, IOException {
            return (STSignatureType) XmlBeans.getContextTypeLoader().parse(xmlFile, STSignatureType.type, options);
        }

        public static STSignatureType parse(URL u) throws XmlException, IOException {
            return (STSignatureType) XmlBeans.getContextTypeLoader().parse(u, STSignatureType.type, null);
        }

        public static STSignatureType parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (STSignatureType) XmlBeans.getContextTypeLoader().parse(u, STSignatureType.type, options);
        }

        public static STSignatureType parse(InputStream is) throws XmlException, IOException {
            return (STSignatureType) XmlBeans.getContextTypeLoader().parse(is, STSignatureType.type, null);
        }

        public static STSignatureType parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (STSignatureType) XmlBeans.getContextTypeLoader().parse(is, STSignatureType.type, options);
        }

        public static STSignatureType parse(Reader r) throws XmlException, IOException {
            return (STSignatureType) XmlBeans.getContextTypeLoader().parse(r, STSignatureType.type, null);
        }

        public static STSignatureType parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (STSignatureType) XmlBeans.getContextTypeLoader().parse(r, STSignatureType.type, options);
        }

        /**
         * The StAX and DOM overloads start from input that is already open or in memory, so they
         * declare only XmlException.
         */
        public static STSignatureType parse(XMLStreamReader sr) throws XmlException {
            return (STSignatureType) XmlBeans.getContextTypeLoader().parse(sr, STSignatureType.type, null);
        }

        public static STSignatureType parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (STSignatureType) XmlBeans.getContextTypeLoader().parse(sr, STSignatureType.type, options);
        }

        public static STSignatureType parse(Node node) throws XmlException {
            return (STSignatureType) XmlBeans.getContextTypeLoader().parse(node, STSignatureType.type, null);
        }

        public static STSignatureType parse(Node node, XmlOptions options) throws XmlException {
            return (STSignatureType) XmlBeans.getContextTypeLoader().parse(node, STSignatureType.type, options);
        }

        /**
         * XMLStreamException here comes from the library's event stream, not from the parse
         * itself.
         */
        public static STSignatureType parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (STSignatureType) XmlBeans.getContextTypeLoader().parse(xis, STSignatureType.type, null);
        }

        public static STSignatureType parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (STSignatureType) XmlBeans.getContextTypeLoader().parse(xis, STSignatureType.type, options);
        }

        /**
         * Returns a stream from the loader that validates xis against this type; nothing is built
         * or cast.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, STSignatureType.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, STSignatureType.type, options);
        }

        /**
         * Private so the holder cannot be created; only its static methods are meant for use.
         */
        private Factory() {
        }
    }
}
