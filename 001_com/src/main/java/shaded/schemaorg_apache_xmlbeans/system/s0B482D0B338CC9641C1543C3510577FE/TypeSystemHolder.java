/*
 * Builds one schema type system for this package and publishes it in the static field typeSystem.
 * Class initialization runs loadTypeSystem, which takes this holder's class loader, loads
 * SchemaTypeSystemImpl through it and calls that class's constructor with the holder class.
 */
package shaded.schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE;

import java.lang.reflect.Constructor;

import org.bellanor.apache.xmlbeans.SchemaTypeSystem;

/**
 * Helper class for holding the SchemaTypeSystemImpl instance for this jar.
 */
public class TypeSystemHolder
{
    private TypeSystemHolder() { }

    /**
     * Assigned once during class initialization, so an exception from loadTypeSystem surfaces as a
     * failure to initialize this class.
     */
    public static final SchemaTypeSystem typeSystem = loadTypeSystem();

    private static final SchemaTypeSystem loadTypeSystem()
    {
        try
        {
            Class holderClass = typeSystemHolderClass == null ? (typeSystemHolderClass = loadClass("shaded.schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE.TypeSystemHolder")) : typeSystemHolderClass;
            ClassLoader loader = holderClass.getClassLoader();
            Class stsiClass = Class.forName("org.bellanor.apache.xmlbeans.impl.schema.SchemaTypeSystemImpl", true, loader);
            Class clazz = classClass == null ? (classClass = loadClass("java.lang.Class")) : classClass;
            Constructor cstor = stsiClass.getConstructor(new Class[] { clazz });
            Object obj = cstor.newInstance(new Object[] { typeSystemHolderClass == null ? (typeSystemHolderClass = loadClass("shaded.schemaorg_apache_xmlbeans.system.s0B482D0B338CC9641C1543C3510577FE.TypeSystemHolder")) : typeSystemHolderClass });
            SchemaTypeSystem sts = (SchemaTypeSystem)obj;
            return sts;
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new RuntimeException("Cannot load org.apache.xmlbeans.impl.SchemaTypeSystemImpl: make sure xbean.jar is on the classpath.", cnfe);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Could not instantiate SchemaTypeSystemImpl (" + e.toString() + "): is the version of xbean.jar correct?", e);
        }
    }

    /**
     * These caches have no initializers, so the values stored while typeSystem is being computed
     * above are not reset when static initialization reaches them.
     */
    static Class typeSystemHolderClass;
    static Class classClass;

    static Class loadClass(String name)
    {
        // Turns a missing class into NoClassDefFoundError, an Error that the Exception handlers in
        // loadTypeSystem do not catch.
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); }
    }
}
