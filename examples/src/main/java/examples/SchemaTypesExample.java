/*
 * Parses a signature-type XML fragment, taken from the first argument or a default holding 3, then
 * prints its integer value and whether it validates. It then builds two string-typed values, looks
 * up one key-encryptor enum three ways and prints the names of two type systems.
 */
package examples;

import org.bellanor.apache.xmlbeans.impl.values.XmlValueOutOfRangeException;

import com.microsoft.schemas.office.x2006.digsig.STSignatureProviderUrl;
import com.microsoft.schemas.office.x2006.digsig.STSignatureText;
import com.microsoft.schemas.office.x2006.digsig.STSignatureType;
import com.microsoft.schemas.office.x2006.keyEncryptor.password.STPasswordKeyEncryptorUri;

/** 001_com's XML schema types, read and built through the relocated XMLBeans. */
public class SchemaTypesExample {
    public static void main(String[] args) throws Exception {
        // The default fragment holds 3, so with no argument the parse gives an int value of 3 and
        // the catch below is not reached.
        String xml = args.length > 0 ? args[0] : "<xml-fragment>3</xml-fragment>";
        STSignatureType type = STSignatureType.Factory.parse(xml);
        String value;
        try {
            // Content that getIntValue rejects becomes a label instead, so validate() still runs
            // and its result is printed.
            value = String.valueOf(type.getIntValue());
        } catch (XmlValueOutOfRangeException notANumber) {
            value = "not a number";
        }
        System.out.println("signature type " + xml + ": value " + value + ", valid " + type.validate());
        System.out.println("signature text: " + STSignatureText.Factory.newValue("hello").getStringValue());
        System.out.println("provider url: " + STSignatureProviderUrl.Factory.newValue("https://provider.test/sign").getStringValue());
        String uri = "http://schemas.microsoft.com/office/2006/keyEncryptor/password";
        STPasswordKeyEncryptorUri.Enum e = STPasswordKeyEncryptorUri.Enum.forString(uri);
        // == tests identity, so each true printed shows that forString, forInt(1) and enumValue()
        // on a fresh value return the very same enum instance.
        System.out.println("key encryptor " + e + " int=" + e.intValue()
                + " same as forInt(1): " + (e == STPasswordKeyEncryptorUri.Enum.forInt(1))
                + ", as enumValue(): " + (e == STPasswordKeyEncryptorUri.Factory.newValue(uri).enumValue()));
        System.out.println("type systems: " + shaded.schemaorg_apache_xmlbeans.system.sXMLCONFIG.TypeSystemHolder.typeSystem.getName()
                + ", " + shaded.schemaorg_apache_xmlbeans.system.sXMLTOOLS.TypeSystemHolder.typeSystem.getName());
    }
}
