package com.microsoft.schemas.office.x2006.digsig;

import org.bellanor.apache.xmlbeans.SchemaType;
import org.bellanor.apache.xmlbeans.XmlBeans;
import org.bellanor.apache.xmlbeans.XmlString;

/**
 * Schema-typed string value; the Java side sees only text, and the schema's own rules apply when
 * validating.
 */
public interface STSignatureProviderUrl extends XmlString {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(STSignatureProviderUrl.class.getClassLoader(), "shaded.schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE").resolveHandle("stsignatureproviderurl801etype");
}
