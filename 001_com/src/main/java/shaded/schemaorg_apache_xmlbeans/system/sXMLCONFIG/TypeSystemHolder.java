/*
 * Creates the schema type system for this package when the class is initialized and stores it in
 * typeSystem. loadTypeSystem looks up this holder's class loader, loads SchemaTypeSystemImpl
 * through it, and builds the instance by reflection from the holder class.
 */
package shaded.schemaorg_apache_xmlbeans.system.sXMLCONFIG;

import java.lang.reflect.Constructor;

import org.bellanor.apache.xmlbeans.SchemaTypeSystem;

/**
 * Helper class for holding the SchemaTypeSystemImpl instance for this jar.
 */
public class TypeSystemHolder
{
    private TypeSystemHolder() { }

    public static final SchemaTypeSystem typeSystem = loadTypeSystem();

    private static final SchemaTypeSystem loadTypeSystem()
    {
        try
        {
            Class holderClass = typeSystemHolderClass == null ? (typeSystemHolderClass = loadClass("shaded.schemaorg_apache_xmlbeans.system.sXMLCONFIG.TypeSystemHolder")) : typeSystemHolderClass;
            ClassLoader loader = holderClass.getClassLoader();
            // Passing true initializes the implementation class, and the holder's loader is used
            // for the lookup instead of the loader of the calling code.
            Class stsiClass = Class.forName("org.bellanor.apache.xmlbeans.impl.schema.SchemaTypeSystemImpl", true, loader);
            Class clazz = classClass == null ? (classClass = loadClass("java.lang.Class")) : classClass;
            Constructor cstor = stsiClass.getConstructor(new Class[] { clazz });
            // The first assignment above has already cached the holder class, so this check finds
            // it set and passes that same Class to the constructor.
            Object obj = cstor.newInstance(new Object[] { typeSystemHolderClass == null ? (typeSystemHolderClass = loadClass("shaded.schemaorg_apache_xmlbeans.system.sXMLCONFIG.TypeSystemHolder")) : typeSystemHolderClass });
            SchemaTypeSystem sts = (SchemaTypeSystem)obj;
            return sts;
        }
        catch (ClassNotFoundException cnfe)
        {
            // Only a ClassNotFoundException from the forName call reaches here; other reflective
            // failures, such as a missing constructor taking a Class, go to the next handler.
            throw new RuntimeException("Cannot load org.apache.xmlbeans.impl.SchemaTypeSystemImpl: make sure xbean.jar is on the classpath.", cnfe);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Could not instantiate SchemaTypeSystemImpl (" + e.toString() + "): is the version of xbean.jar correct?", e);
        }
    }

    static Class typeSystemHolderClass;
    static Class classClass;

    static Class loadClass(String name)
    {
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); }
    }
}
