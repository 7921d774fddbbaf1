package com.microsoft.schemas.office.x2006.digsig;

import org.bellanor.apache.xmlbeans.SchemaType;
import org.bellanor.apache.xmlbeans.XmlBeans;
import org.bellanor.apache.xmlbeans.XmlInt;

/**
 * Integer-typed value; as an XmlInt it holds a 32-bit signed int (-2147483648 to 2147483647).
 */
public interface STSignatureType extends XmlInt {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(STSignatureType.class.getClassLoader(), "shaded.schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE").resolveHandle("stsignaturetypeae80type");
}
