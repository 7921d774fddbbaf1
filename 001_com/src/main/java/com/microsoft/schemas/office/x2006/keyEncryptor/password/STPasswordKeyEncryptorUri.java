package com.microsoft.schemas.office.x2006.keyEncryptor.password;

import org.bellanor.apache.xmlbeans.SchemaType;
import org.bellanor.apache.xmlbeans.StringEnumAbstractBase;
import org.bellanor.apache.xmlbeans.XmlBeans;
import org.bellanor.apache.xmlbeans.XmlToken;

public interface STPasswordKeyEncryptorUri extends XmlToken {

	/**
	 * Resolved once, when the interface is first initialized, through this interface's own class
	 * loader. The system name and handle must match an entry in the type system that loader can
	 * see.
	 */
	SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(STPasswordKeyEncryptorUri.class.getClassLoader(), "shaded.schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE").resolveHandle("stpasswordkeyencryptorurieedatype");

	StringEnumAbstractBase enumValue();
    void set(StringEnumAbstractBase e);

    /**
     * Built through forString, so this string must equal the table entry exactly for the constant
     * to be that shared instance.
     */
    static final STPasswordKeyEncryptorUri$Enum HTTP_SCHEMAS_MICROSOFT_COM_OFFICE_2006_KEY_ENCRYPTOR_PASSWORD = STPasswordKeyEncryptorUri$Enum.forString("http://schemas.microsoft.com/office/2006/keyEncryptor/password");

    /**
     * Must equal the int given to this value's table entry in the Enum class.
     */
    static final int INT_HTTP_SCHEMAS_MICROSOFT_COM_OFFICE_2006_KEY_ENCRYPTOR_PASSWORD = 1;
}
