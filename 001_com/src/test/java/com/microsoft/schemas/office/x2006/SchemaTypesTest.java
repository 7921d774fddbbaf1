/*
 * Exercises generated XML schema value types from the digital-signature and password key-encryptor
 * namespaces. It parses a fragment into a numeric type, builds string values through
 * Factory.newValue and reaches one enum constant four ways. Non-numeric text for the numeric type
 * must fail, and two type-system holders must load.
 */
package com.microsoft.schemas.office.x2006;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.bellanor.apache.xmlbeans.impl.values.XmlValueOutOfRangeException;
import org.junit.Test;

import com.microsoft.schemas.office.x2006.digsig.STSignatureProviderUrl;
import com.microsoft.schemas.office.x2006.digsig.STSignatureText;
import com.microsoft.schemas.office.x2006.digsig.STSignatureType;
import com.microsoft.schemas.office.x2006.keyEncryptor.password.STPasswordKeyEncryptorUri;

public class SchemaTypesTest {

    private static final String PASSWORD_URI = "http://schemas.microsoft.com/office/2006/keyEncryptor/password";

    @Test
    public void valuesRoundTripThroughTheirTypes() throws Exception {
        // The text inside the xml-fragment wrapper is read as an int, so 3 comes back as 3.
        assertEquals(3, STSignatureType.Factory.parse("<xml-fragment>3</xml-fragment>").getIntValue());
        assertEquals("hello", STSignatureText.Factory.newValue("hello").getStringValue());
        assertEquals("https://provider.test/sign", STSignatureProviderUrl.Factory.newValue("https://provider.test/sign").getStringValue());

        // forString, the int code 1, the static constant and the enumValue of a new value must all
        // be the same instance, which assertSame checks by identity.
        STPasswordKeyEncryptorUri.Enum e = STPasswordKeyEncryptorUri.Enum.forString(PASSWORD_URI);
        assertSame(e, STPasswordKeyEncryptorUri.Enum.forInt(1));
        assertSame(e, STPasswordKeyEncryptorUri.HTTP_SCHEMAS_MICROSOFT_COM_OFFICE_2006_KEY_ENCRYPTOR_PASSWORD);
        assertSame(e, STPasswordKeyEncryptorUri.Factory.newValue(PASSWORD_URI).enumValue());
    }

    @Test
    public void aNonNumberIsNoSignatureType() throws Exception {
        // Parsing does not throw on text that is not a number. The fault shows only through
        // validate and when the int is read, whereas newValue rejects the same text at once.
        STSignatureType bad = STSignatureType.Factory.parse("<xml-fragment>abc</xml-fragment>");
        assertFalse(bad.validate());
        try {
            bad.getIntValue();
            fail();
        } catch (XmlValueOutOfRangeException expected) {
        }
        try {
            STSignatureType.Factory.newValue("abc");
            fail();
        } catch (XmlValueOutOfRangeException expected) {
        }
    }

    @Test
    public void typeSystemsLoad() {
        // Reading the static field loads each holder class; a null or a failure while loading
        // fails the test.
        assertNotNull(shaded.schemaorg_apache_xmlbeans.system.sXMLCONFIG.TypeSystemHolder.typeSystem);
        assertNotNull(shaded.schemaorg_apache_xmlbeans.system.sXMLTOOLS.TypeSystemHolder.typeSystem);
    }
}
