/*
 * Models an XML schema token type whose only allowed value is the password key-encryptor URI,
 * bound through XmlBeans. The interface exposes get and set for that value as an enum object. The
 * nested Enum keeps its one string-to-int entry in a shared lookup table. The nested Factory
 * creates, parses or validates instances by passing the interface's resolved schema type to the
 * context type loader and casting the result back to this interface.
 */
package com.microsoft.schemas.office.x2006.keyEncryptor.password;

import org.bellanor.apache.xmlbeans.SchemaType;
import org.bellanor.apache.xmlbeans.StringEnumAbstractBase;
import org.bellanor.apache.xmlbeans.XmlBeans;
import org.bellanor.apache.xmlbeans.XmlOptions;
import org.bellanor.apache.xmlbeans.XmlToken;

/**
 * Extending XmlToken means the stored text is treated as a schema token, so whitespace is
 * collapsed before the value is compared with the enumeration.
 */
public interface STPasswordKeyEncryptorUri extends XmlToken {

	/**
	 * Resolved once, when the interface is first initialized, from the type system loaded through
	 * this interface's own class loader; every Factory method hands this handle to the loader so
	 * results are bound to this schema type.
	 */
	SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(STPasswordKeyEncryptorUri.class.getClassLoader(), "shaded.schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE").resolveHandle("stpasswordkeyencryptorurieedatype");

	/**
	 * Returns the current value as the shared enum instance, which can be compared with == against
	 * the constant below.
	 */
	StringEnumAbstractBase enumValue();
    /**
     * Accepts any StringEnumAbstractBase, so callers should pass the constant below to store the
     * one value this type allows.
     */
    void set(StringEnumAbstractBase e);

    /**
     * Calling Enum.forString first initializes the nested class, so its table is filled before the
     * lookup and this constant is the same object held in the table.
     */
    static final Enum HTTP_SCHEMAS_MICROSOFT_COM_OFFICE_2006_KEY_ENCRYPTOR_PASSWORD = Enum.forString("http://schemas.microsoft.com/office/2006/keyEncryptor/password");

    /**
     * Matches the int given to the table entry, so forInt(1) and this constant's intValue() agree;
     * switch statements can use this number in place of the object.
     */
    static final int INT_HTTP_SCHEMAS_MICROSOFT_COM_OFFICE_2006_KEY_ENCRYPTOR_PASSWORD = 1;

    /**
     * Final with a private constructor, so the instances are only those created in the table
     * below.
     */
    final class Enum extends StringEnumAbstractBase {

        static final int INT_HTTP_SCHEMAS_MICROSOFT_COM_OFFICE_2006_KEY_ENCRYPTOR_PASSWORD = 1;
        private static final long serialVersionUID = 1L;

        /**
         * Holds the single string/int pair; forString and forInt both look up here, which keeps
         * one canonical object per value.
         */
        public static final StringEnumAbstractBase.Table table = new StringEnumAbstractBase.Table(new Enum[]{
            new Enum("http://schemas.microsoft.com/office/2006/keyEncryptor/password", 1),
        });

        /**
         * Looks up the exact URI string in the table and casts the found entry back to Enum.
         */
        public static Enum forString(java.lang.String s) { return (Enum)table.forString(s); }
        /**
         * Looks up by int code, for example forInt(1) returns the password URI entry.
         */
        public static Enum forInt(int i) { return (Enum)table.forInt(i); }
        private Enum(java.lang.String s, int i) { super(s, i); }
        /**
         * Java serialization calls this after reading an object; returning the table entry for the
         * same int swaps the fresh copy for the canonical instance, so == comparisons still hold
         * after deserialization.
         */
        private Object readResolve() { return forInt(intValue()); }
    }

    /**
     * Static helpers only; the private constructor at the end keeps it from being instantiated.
     */
    final class Factory {
      /**
       * Converts a plain object such as a String into a value of this type through the schema type
       * itself, not through the context type loader.
       */
      public static STPasswordKeyEncryptorUri newValue(Object obj) { return (STPasswordKeyEncryptorUri)STPasswordKeyEncryptorUri.type.newValue(obj); }


      /**
       * Creates an empty instance; the null options mean the loader's defaults apply.
       */
      public static STPasswordKeyEncryptorUri newInstance() { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().newInstance(STPasswordKeyEncryptorUri.type, null); }


      public static STPasswordKeyEncryptorUri newInstance(XmlOptions options) { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().newInstance(STPasswordKeyEncryptorUri.type, options); }

      /**
       * Each parse overload reads the whole input as a document of this type; the overload without
       * options passes null, and the other forwards the caller's options unchanged.
       */
      public static STPasswordKeyEncryptorUri parse(String input) throws org.bellanor.apache.xmlbeans.XmlException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(input, STPasswordKeyEncryptorUri.type, null); }

      public static STPasswordKeyEncryptorUri parse(String input, XmlOptions options) throws org.bellanor.apache.xmlbeans.XmlException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(input, STPasswordKeyEncryptorUri.type, options); }

      public static STPasswordKeyEncryptorUri parse(java.io.File file) throws org.bellanor.apache.xmlbeans.XmlException, java.io.IOException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(file, STPasswordKeyEncryptorUri.type, null); }

      public static STPasswordKeyEncryptorUri parse(java.io.File file, XmlOptions options) throws org.bellanor.apache.xmlbeans.XmlException, java.io.IOException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(file, STPasswordKeyEncryptorUri.type, options); }

      public static STPasswordKeyEncryptorUri parse(java.net.URL url) throws org.bellanor.apache.xmlbeans.XmlException, java.io.IOException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(url, STPasswordKeyEncryptorUri.type, null); }

      public static STPasswordKeyEncryptorUri parse(java.net.URL url, XmlOptions options) throws org.bellanor.apache.xmlbeans.XmlException, java.io.IOException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(url, STPasswordKeyEncryptorUri.type, options); }

      public static STPasswordKeyEncryptorUri parse(java.io.InputStream stream) throws org.bellanor.apache.xmlbeans.XmlException, java.io.IOException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(stream, STPasswordKeyEncryptorUri.type, null); }

      public static STPasswordKeyEncryptorUri parse(java.io.InputStream stream, XmlOptions options) throws org.bellanor.apache.xmlbeans.XmlException, java.io.IOException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(stream, STPasswordKeyEncryptorUri.type, options); }

      public static STPasswordKeyEncryptorUri parse(java.io.Reader reader) throws org.bellanor.apache.xmlbeans.XmlException, java.io.IOException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(reader, STPasswordKeyEncryptorUri.type, null); }

      public static STPasswordKeyEncryptorUri parse(java.io.Reader reader, XmlOptions options) throws org.bellanor.apache.xmlbeans.XmlException, java.io.IOException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(reader, STPasswordKeyEncryptorUri.type, options); }

      /**
       * Reads from the reader's current position, so the reader must be positioned at the content
       * to bind.
       */
      public static STPasswordKeyEncryptorUri parse(javax.xml.stream.XMLStreamReader reader) throws org.bellanor.apache.xmlbeans.XmlException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(reader, STPasswordKeyEncryptorUri.type, null); }

      public static STPasswordKeyEncryptorUri parse(javax.xml.stream.XMLStreamReader reader, XmlOptions options) throws org.bellanor.apache.xmlbeans.XmlException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(reader, STPasswordKeyEncryptorUri.type, options); }

      public static STPasswordKeyEncryptorUri parse(org.w3c.dom.Node node) throws org.bellanor.apache.xmlbeans.XmlException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(node, STPasswordKeyEncryptorUri.type, null); }

      public static STPasswordKeyEncryptorUri parse(org.w3c.dom.Node node, XmlOptions options) throws org.bellanor.apache.xmlbeans.XmlException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(node, STPasswordKeyEncryptorUri.type, options); }

      public static STPasswordKeyEncryptorUri parse(org.bellanor.apache.xmlbeans.xml.stream.XMLInputStream stream) throws org.bellanor.apache.xmlbeans.XmlException, org.bellanor.apache.xmlbeans.xml.stream.XMLStreamException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(stream, STPasswordKeyEncryptorUri.type, null); }

      public static STPasswordKeyEncryptorUri parse(org.bellanor.apache.xmlbeans.xml.stream.XMLInputStream stream, XmlOptions options) throws org.bellanor.apache.xmlbeans.XmlException, org.bellanor.apache.xmlbeans.xml.stream.XMLStreamException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(stream, STPasswordKeyEncryptorUri.type, options); }

      /**
       * Wraps the stream so events are checked against this type as they are read, rather than
       * parsing into an instance.
       */
      public static org.bellanor.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.bellanor.apache.xmlbeans.xml.stream.XMLInputStream stream) throws org.bellanor.apache.xmlbeans.XmlException, org.bellanor.apache.xmlbeans.xml.stream.XMLStreamException { return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(stream, STPasswordKeyEncryptorUri.type, null); }

      public static org.bellanor.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.bellanor.apache.xmlbeans.xml.stream.XMLInputStream stream, XmlOptions options) throws org.bellanor.apache.xmlbeans.XmlException, org.bellanor.apache.xmlbeans.xml.stream.XMLStreamException { return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(stream, STPasswordKeyEncryptorUri.type, options); }

      private Factory() {}
    }
}
