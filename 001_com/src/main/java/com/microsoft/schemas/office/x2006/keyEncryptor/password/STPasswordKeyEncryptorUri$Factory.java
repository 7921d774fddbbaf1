package com.microsoft.schemas.office.x2006.keyEncryptor.password;

import org.bellanor.apache.xmlbeans.XmlBeans;
import org.bellanor.apache.xmlbeans.XmlOptions;

/**
 * Static-only entry point for creating, parsing and validating STPasswordKeyEncryptorUri values
 * against the type declared on the interface.
 */
public final class STPasswordKeyEncryptorUri$Factory {
  /**
   * Converts obj through the schema type itself, not through a loader, and casts the result.
   */
  public static STPasswordKeyEncryptorUri newValue(Object obj) { return (STPasswordKeyEncryptorUri)STPasswordKeyEncryptorUri.type.newValue(obj); }
  

  /**
   * Goes through the context type loader, not the class loader that resolved type. Null options
   * mean library defaults.
   */
  public static STPasswordKeyEncryptorUri newInstance() { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().newInstance(STPasswordKeyEncryptorUri.type, null); }
  

  public static STPasswordKeyEncryptorUri newInstance(XmlOptions options) { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().newInstance(STPasswordKeyEncryptorUri.type, options); }
  
  /**
   * Every parse overload passes type so the content is read as this simple type. The cast relies
   * on the loader returning an instance of it. Overloads without an options argument pass null,
   * which means library defaults.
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
  
  public static STPasswordKeyEncryptorUri parse(javax.xml.stream.XMLStreamReader reader) throws org.bellanor.apache.xmlbeans.XmlException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(reader, STPasswordKeyEncryptorUri.type, null); }
  
  public static STPasswordKeyEncryptorUri parse(javax.xml.stream.XMLStreamReader reader, XmlOptions options) throws org.bellanor.apache.xmlbeans.XmlException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(reader, STPasswordKeyEncryptorUri.type, options); }
  
  public static STPasswordKeyEncryptorUri parse(org.w3c.dom.Node node) throws org.bellanor.apache.xmlbeans.XmlException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(node, STPasswordKeyEncryptorUri.type, null); }
  
  public static STPasswordKeyEncryptorUri parse(org.w3c.dom.Node node, XmlOptions options) throws org.bellanor.apache.xmlbeans.XmlException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(node, STPasswordKeyEncryptorUri.type, options); }
  
  /**
   * Uses the library's own XMLInputStream, not StAX, so it can also throw that package's
   * XMLStreamException.
   */
  public static STPasswordKeyEncryptorUri parse(org.bellanor.apache.xmlbeans.xml.stream.XMLInputStream stream) throws org.bellanor.apache.xmlbeans.XmlException, org.bellanor.apache.xmlbeans.xml.stream.XMLStreamException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(stream, STPasswordKeyEncryptorUri.type, null); }
  
  public static STPasswordKeyEncryptorUri parse(org.bellanor.apache.xmlbeans.xml.stream.XMLInputStream stream, XmlOptions options) throws org.bellanor.apache.xmlbeans.XmlException, org.bellanor.apache.xmlbeans.xml.stream.XMLStreamException { return (STPasswordKeyEncryptorUri)XmlBeans.getContextTypeLoader().parse(stream, STPasswordKeyEncryptorUri.type, options); }
  
  /**
   * Wraps the given stream so events are checked against type as they are read, rather than
   * producing a parsed value.
   */
  public static org.bellanor.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.bellanor.apache.xmlbeans.xml.stream.XMLInputStream stream) throws org.bellanor.apache.xmlbeans.XmlException, org.bellanor.apache.xmlbeans.xml.stream.XMLStreamException { return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(stream, STPasswordKeyEncryptorUri.type, null); }
  
  public static org.bellanor.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.bellanor.apache.xmlbeans.xml.stream.XMLInputStream stream, XmlOptions options) throws org.bellanor.apache.xmlbeans.XmlException, org.bellanor.apache.xmlbeans.xml.stream.XMLStreamException { return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(stream, STPasswordKeyEncryptorUri.type, options); }
  
  /**
   * Private so the class is only used through its static methods.
   */
  private STPasswordKeyEncryptorUri$Factory() {}
}
