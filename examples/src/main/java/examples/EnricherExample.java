/*
 * Starts an embedded Felix framework, registers Supplier services and an IssueService, and
 * installs a bundle built in memory from the GreetingTest class. It then finds the enricher the
 * way Arquillian does. The enricher fills the annotated fields of a GreetingTest instance loaded
 * from that bundle and resolves the parameters of one of its methods. The framework is started
 * before anything is registered, the bundle is started before its class is loaded, and the finally
 * block stops the framework even when a step throws.
 */
package examples;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.function.Supplier;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.inject.Named;

import org.apache.felix.framework.Felix;
import org.jboss.arquillian.container.test.spi.RemoteLoadableExtension;
import org.jboss.arquillian.core.spi.LoadableExtension.ExtensionBuilder;
import org.jboss.arquillian.test.spi.TestEnricher;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/** 004_enricher's ComponentImportEnricher injecting OSGi services into a test class of a bundle in Felix. */
public class EnricherExample {
    /**
     * Services are registered with no properties, so this class annotation is the only place the
     * name morning appears.
     */
    @Named("morning")
    public static class Morning implements Supplier<String> {
        public String get() {
            return "good morning";
        }
    }

    @Named("evening")
    public static class Evening implements Supplier<String> {
        public String get() {
            return "good evening";
        }
    }

    /** The test class; only its copy in the bundle is used. */
    public static class GreetingTest {
        @ComponentImport
        private Supplier<String> greeting;
        @ComponentImport
        @Named("evening")
        private Supplier<String> evening;
        @JiraImport
        private Supplier<String> jira;

        public void greet(@ComponentImport @Named("evening") Supplier<String> named, String text) {
        }

        /**
         * Calls get on each field, so it throws NullPointerException if any field was left unset.
         */
        public String toString() {
            return "greeting=" + greeting.get() + ", evening=" + evening.get() + ", jira=" + jira.get();
        }
    }

    public static void main(String[] args) throws Exception {
        // These packages are exported by the system bundle and imported by the test bundle. That
        // way the annotation types seen on the bundle's class are the same classes as those on the
        // example's class path.
        String shared = "com.atlassian.plugin.spring.scanner.annotation.imports,javax.inject,org.springframework.beans.factory.annotation";
        Path storage = Path.of(System.getProperty("java.io.tmpdir"), "enricher-example-felix");
        // Storage lives under the temp directory and is wiped when the framework is first
        // initialised, which drops bundles left by an earlier run.
        Felix felix = new Felix(Map.of("org.osgi.framework.storage", storage.toString(), "org.osgi.framework.storage.clean", "onFirstInit",
                "org.osgi.framework.system.packages.extra", shared));
        felix.start();
        try {
            BundleContext ctx = felix.getBundleContext();
            ctx.registerService(Supplier.class, new Morning(), null);
            ctx.registerService(Supplier.class, new Evening(), null);
            ctx.registerService(IssueService.class, new IssueService() {
            }, null);

            Manifest manifest = new Manifest();
            Attributes attributes = manifest.getMainAttributes();
            attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
            attributes.putValue("Bundle-ManifestVersion", "2");
            attributes.putValue("Bundle-SymbolicName", "examples.greeting");
            attributes.putValue("Import-Package", shared);
            ByteArrayOutputStream jar = new ByteArrayOutputStream();
            try (JarOutputStream out = new JarOutputStream(jar, manifest)) {
                // The entry name must match the class's binary name, $ included, for the bundle's
                // class loader to find it.
                out.putNextEntry(new JarEntry("examples/EnricherExample$GreetingTest.class"));
                out.write(EnricherExample.class.getResourceAsStream("EnricherExample$GreetingTest.class").readAllBytes());
            }
            Bundle bundle = ctx.installBundle("examples.greeting", new ByteArrayInputStream(jar.toByteArray()));
            bundle.start();

            // As Arquillian does: the service entry names the extension, and the extension registers the enricher.
            TestEnricher[] enricher = new TestEnricher[1];
            // Every builder call prints its arguments and returns the proxy, so chained calls keep
            // working. When the first argument is TestEnricher.class, the second is instantiated
            // with its no-argument constructor. The result is kept in the one-slot array, which
            // the lambda may write into even though a captured local must be effectively final.
            ExtensionBuilder builder = (ExtensionBuilder) Proxy.newProxyInstance(ExtensionBuilder.class.getClassLoader(), new Class<?>[] {ExtensionBuilder.class}, (proxy, method, a) -> {
                System.out.println("extension registers " + Arrays.toString(a));
                if (a[0] == TestEnricher.class) {
                    enricher[0] = (TestEnricher) ((Class<?>) a[1]).getDeclaredConstructor().newInstance();
                }
                return proxy;
            });
            // ServiceLoader finds the extensions named in META-INF/services entries on the
            // example's class path.
            ServiceLoader.load(RemoteLoadableExtension.class).forEach(extension -> extension.register(builder));

            // This Class comes from the bundle's loader and is distinct from GreetingTest.class,
            // so the enricher works on the bundle's copy.
            Class<?> testClass = bundle.loadClass(GreetingTest.class.getName());
            Object test = testClass.getConstructor().newInstance();
            // If no extension registered a TestEnricher, enricher[0] is still null and this line
            // throws.
            enricher[0].enrich(test);
            System.out.println("enriched test of bundle " + bundle.getSymbolicName() + ": " + test);
            // resolve returns one value per parameter of greet, in order: index 0 for the named
            // Supplier and index 1 for the String.
            Object[] resolved = enricher[0].resolve(testClass.getMethod("greet", Supplier.class, String.class));
            System.out.println("resolved greet(named, text): [" + ((Supplier<?>) resolved[0]).get() + ", " + resolved[1] + "]");
        } finally {
            felix.stop();
            // Waits at most 10000 milliseconds for the framework to stop.
            felix.waitForStop(10000);
        }
    }
}
