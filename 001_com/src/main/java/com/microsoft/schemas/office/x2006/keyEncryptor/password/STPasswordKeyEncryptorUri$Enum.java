package com.microsoft.schemas.office.x2006.keyEncryptor.password;

import org.bellanor.apache.xmlbeans.StringEnumAbstractBase;

/**
 * Enumeration values for this token type. The table holds the only instances, so values can be
 * compared with ==.
 */
public final class STPasswordKeyEncryptorUri$Enum extends StringEnumAbstractBase {

	/**
	 * Must stay equal to the int passed to the table entry below.
	 */
	static final int INT_HTTP_SCHEMAS_MICROSOFT_COM_OFFICE_2006_KEY_ENCRYPTOR_PASSWORD = 1;
    private static final long serialVersionUID = 1L;

    public static final StringEnumAbstractBase.Table table = new StringEnumAbstractBase.Table(new STPasswordKeyEncryptorUri$Enum[]{
        new STPasswordKeyEncryptorUri$Enum("http://schemas.microsoft.com/office/2006/keyEncryptor/password", 1),
    });

    public static STPasswordKeyEncryptorUri$Enum forString(java.lang.String s) { return (STPasswordKeyEncryptorUri$Enum)table.forString(s); }
    public static STPasswordKeyEncryptorUri$Enum forInt(int i) { return (STPasswordKeyEncryptorUri$Enum)table.forInt(i); }
    private STPasswordKeyEncryptorUri$Enum(java.lang.String s, int i) { super(s, i); }
    /**
     * Deserialization would otherwise create a second object. Swapping it for the table instance
     * keeps == comparisons valid.
     */
    private Object readResolve() { return forInt(intValue()); }
}
