/*
 * Builds one schema type system reflectively when the class is initialized and exposes it through
 * the static typeSystem field. loadTypeSystem loads SchemaTypeSystemImpl through this holder's own
 * class loader and calls its Class-taking constructor with TypeSystemHolder itself. loadClass
 * fills the two cached Class fields on first use.
 */
package shaded.schemaorg_apache_xmlbeans.system.sXMLTOOLS;

import org.bellanor.apache.xmlbeans.SchemaTypeSystem;

public class TypeSystemHolder
{
    /**
     * Assigned once, by the static initializer.
     */
    public static final SchemaTypeSystem typeSystem;
    static Class cachedTypeSystemHolderClass;
    static Class cachedClassClass;
    
    private TypeSystemHolder() {
    }
    
    private static final SchemaTypeSystem loadTypeSystem() {
        try {
            // Passing true initializes the loaded class; each cached Class is loaded only while
            // its field is still null.
            return (SchemaTypeSystem)Class.forName("org.bellanor.apache.xmlbeans.impl.schema.SchemaTypeSystemImpl", true, ((TypeSystemHolder.cachedTypeSystemHolderClass == null) ? (TypeSystemHolder.cachedTypeSystemHolderClass = loadClass("shaded.schemaorg_apache_xmlbeans.system.sXMLTOOLS.TypeSystemHolder")) : TypeSystemHolder.cachedTypeSystemHolderClass).getClassLoader()).getConstructor((TypeSystemHolder.cachedClassClass == null) ? (TypeSystemHolder.cachedClassClass = loadClass("java.lang.Class")) : TypeSystemHolder.cachedClassClass).newInstance((TypeSystemHolder.cachedTypeSystemHolderClass == null) ? (TypeSystemHolder.cachedTypeSystemHolderClass = loadClass("shaded.schemaorg_apache_xmlbeans.system.sXMLTOOLS.TypeSystemHolder")) : TypeSystemHolder.cachedTypeSystemHolderClass);
        }
        catch (ClassNotFoundException e) {
            throw new RuntimeException("Cannot load org.apache.xmlbeans.impl.SchemaTypeSystemImpl: make sure xbean.jar is on the classpath.", e);
        }
        catch (Exception e2) {
            // Covers every other reflective failure, such as a missing constructor or one that
            // throws.
            throw new RuntimeException("Could not instantiate SchemaTypeSystemImpl (" + e2.toString() + "): is the version of xbean.jar correct?", e2);
        }
    }
    
    static Class loadClass(final String className) {
        try {
            try {
                return Class.forName(className);
            }
            catch (ClassNotFoundException ex) {
                // Turns the checked ClassNotFoundException into an Error, keeping it as the cause.
                throw new NoClassDefFoundError().initCause(ex);
            }
        }
        catch (Throwable t) { throw rethrow(t);
        }
    }
    
    // Rethrows any throwable without declaring it as a checked exception.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is erased, so the throwable propagates unchanged and unchecked.
        throw (T) thrown;
    }
    
    static {
        // A RuntimeException thrown here fails the class's initialization.
        typeSystem = loadTypeSystem();
    }
}
