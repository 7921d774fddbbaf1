/*
 * Binds the schema type STSignatureText to Java as an XmlString subtype, so each instance wraps a
 * text value. The shared constant type is the only state. The nested Factory forwards each request
 * to the XmlBeans context type loader, or for newValue to the type itself, always passing that
 * constant, and narrows the result to this interface. No method here depends on another having
 * been called first.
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

public interface STSignatureText extends XmlString {
    /**
     * Looked up from the same type system string as the other digsig types in this package, but
     * through a different handle. The value is computed when the interface initializes and then
     * stays fixed, because interface fields are implicitly static and final.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(STSignatureText.class.getClassLoader(), "shaded.schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE").resolveHandle("stsignaturetext9273type");

    final class Factory {
        public static STSignatureText newValue(Object obj) {
            // The schema type performs the conversion from obj; this method only casts its result.
            return (STSignatureText) STSignatureText.type.newValue(obj);
        }

        public static STSignatureText newInstance() {
            // Creates an empty instance of this type with default options, because the options
            // argument is null.
            return (STSignatureText) XmlBeans.getContextTypeLoader().newInstance(STSignatureText.type, null);
        }

        public static STSignatureText newInstance(XmlOptions options) {
            return (STSignatureText) XmlBeans.getContextTypeLoader().newInstance(STSignatureText.type, options);
        }

        /**
         * Each parse overload comes in a pair, with and without XmlOptions; the single-argument
         * form is the same call with null options.
         */
        public static STSignatureText parse(String xmlAsString) throws XmlException {
            return (STSignatureText) XmlBeans.getContextTypeLoader().parse(xmlAsString, STSignatureText.type, null);
        }

        public static STSignatureText parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (STSignatureText) XmlBeans.getContextTypeLoader().parse(xmlAsString, STSignatureText.type, options);
        }

        /**
         * File, URL, stream and Reader sources can fail while being read, so these overloads add
         * IOException to XmlException.
         */
        public static STSignatureText parse(File xmlFile) throws XmlException, IOException {
            return (STSignatureText) XmlBeans.getContextTypeLoader().parse(xmlFile, STSignatureText.type, null);
        }

        public static STSignatureText parse(File xmlFile, XmlOptions options) throws XmlException, IOException {
            return (STSignatureText) XmlBeans.getContextTypeLoader().parse(xmlFile, STSignatureText.type, options);
        }

        public static STSignatureText parse(URL u) throws XmlException, IOException {
            return (STSignatureText) XmlBeans.getContextTypeLoader().parse(u, STSignatureText.type, null);
        }

        public static STSignatureText parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (STSignatureText) XmlBeans.getContextTypeLoader().parse(u, STSignatureText.type, options);
        }

        public static STSignatureText parse(InputStream is) throws XmlException, IOException {
            return (STSignatureText) XmlBeans.getContextTypeLoader().parse(is, STSignatureText.type, null);
        }

        public static STSignatureText parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (STSignatureText) XmlBeans.getContextTypeLoader().parse(is, STSignatureText.type, options);
        }

        public static STSignatureText parse(Reader r) throws XmlException, IOException {
            return (STSignatureText) XmlBeans.getContextTypeLoader().parse(r, STSignatureText.type, null);
        }

        public static STSignatureText parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (STSignatureText) XmlBeans.getContextTypeLoader().parse(r, STSignatureText.type, options);
        }

        /**
         * An already positioned StAX reader or a DOM Node needs no further I/O from this method,
         * so only XmlException is declared.
         */
        public static STSignatureText parse(XMLStreamReader sr) throws XmlException {
            return (STSignatureText) XmlBeans.getContextTypeLoader().parse(sr, STSignatureText.type, null);
        }

        public static STSignatureText parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (STSignatureText) XmlBeans.getContextTypeLoader().parse(sr, STSignatureText.type, options);
        }

        public static STSignatureText parse(Node node) throws XmlException {
            return (STSignatureText) XmlBeans.getContextTypeLoader().parse(node, STSignatureText.type, null);
        }

        public static STSignatureText parse(Node node, XmlOptions options) throws XmlException {
            return (STSignatureText) XmlBeans.getContextTypeLoader().parse(node, STSignatureText.type, options);
        }

        /**
         * The library's own XMLInputStream can raise XMLStreamException in addition to parse
         * errors.
         */
        public static STSignatureText parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (STSignatureText) XmlBeans.getContextTypeLoader().parse(xis, STSignatureText.type, null);
        }

        public static STSignatureText parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (STSignatureText) XmlBeans.getContextTypeLoader().parse(xis, STSignatureText.type, options);
        }

        /**
         * Produces a validating view of xis for this type rather than a parsed instance, so unlike
         * the methods above there is no cast.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, STSignatureText.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, STSignatureText.type, options);
        }

        /**
         * Blocks instantiation; Factory is used only through its static methods.
         */
        private Factory() {
        }
    }
}
