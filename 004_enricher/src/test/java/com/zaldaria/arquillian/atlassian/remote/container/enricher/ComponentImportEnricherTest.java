/*
 * Tests the enricher inside an embedded Felix OSGi framework: three Greeting services are
 * registered, and a bundle built in memory from compiled demo.bundle classes provides the objects
 * the enricher fills. The enricher is obtained as Arquillian would, by loading
 * RemoteLoadableExtension services and creating the class each one registers for TestEnricher.
 * Framework and bundle share the listed packages, so Greeting and the annotations are the same
 * classes on both sides. Shared state is set up once per class, and the framework is stopped at
 * the end.
 */
package com.zaldaria.arquillian.atlassian.remote.container.enricher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.atlassian.jira.bc.issue.IssueService;

import demo.api.Greeting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.inject.Named;

import org.apache.felix.framework.Felix;
import org.jboss.arquillian.container.test.spi.RemoteLoadableExtension;
import org.jboss.arquillian.core.spi.LoadableExtension.ExtensionBuilder;
import org.jboss.arquillian.test.spi.TestEnricher;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.springframework.beans.factory.annotation.Qualifier;

public class ComponentImportEnricherTest {
    /**
     * Exported by the framework as extra system packages and imported by the bundle, so Greeting
     * objects registered here are assignable to the bundle's fields.
     */
    static final String SHARED = "demo.api,com.atlassian.plugin.spring.scanner.annotation.imports,javax.inject,org.springframework.beans.factory.annotation";

    static class Plain implements Greeting {
    }

    /**
     * The name on the implementation is what the named tests match; Plain has none.
     */
    @Named("second")
    static class Second implements Greeting {
    }

    @Qualifier("third")
    static class Third implements Greeting {
    }

    static final Greeting PLAIN = new Plain(), SECOND = new Second(), THIRD = new Third();

    @ClassRule
    public static TemporaryFolder storage = new TemporaryFolder();

    static Felix felix;
    static Bundle bundle;
    static TestEnricher enricher;

    @BeforeClass
    public static void startFelix() throws Exception {
        // Felix keeps its bundle cache under the class rule's temporary folder.
        felix = new Felix(Map.of("org.osgi.framework.storage", storage.getRoot().getPath(), "org.osgi.framework.system.packages.extra", SHARED));
        felix.start();
        BundleContext ctx = felix.getBundleContext();
        // Registered with no properties; the tests expect imports without a name to receive PLAIN.
        for (Greeting greeting : new Greeting[] {PLAIN, SECOND, THIRD}) {
            ctx.registerService(Greeting.class, greeting, null);
        }

        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        attributes.putValue("Bundle-ManifestVersion", "2");
        attributes.putValue("Bundle-SymbolicName", "demo.bundle");
        attributes.putValue("Import-Package", SHARED);
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(jar, manifest)) {
            // Each class file is copied from the test classpath into the jar under the same
            // resource path.
            for (String name : new String[] {"Base", "Sample", "Sample$Missing"}) {
                out.putNextEntry(new JarEntry("demo/bundle/" + name + ".class"));
                out.write(ComponentImportEnricherTest.class.getResourceAsStream("/demo/bundle/" + name + ".class").readAllBytes());
            }
        }
        // Installing from the stream means the jar is never written to disk.
        bundle = ctx.installBundle("demo.bundle", new ByteArrayInputStream(jar.toByteArray()));
        bundle.start();

        // Arquillian's way: the service entry names the extension, which registers the enricher.
        ExtensionBuilder builder = (ExtensionBuilder) Proxy.newProxyInstance(ExtensionBuilder.class.getClassLoader(), new Class<?>[] {ExtensionBuilder.class}, (proxy, method, args) -> {
            if (args[0] == TestEnricher.class) {
                enricher = (TestEnricher) ((Class<?>) args[1]).getDeclaredConstructor().newInstance();
            }
            return proxy;
        });
        ServiceLoader.load(RemoteLoadableExtension.class).forEach(extension -> extension.register(builder));
    }

    @AfterClass
    public static void stopFelix() throws Exception {
        felix.stop();
        // Waits up to ten seconds for the framework to finish stopping.
        felix.waitForStop(10000);
    }

    static Object newTest(String name) throws Exception {
        // Loading through the bundle makes the class see the bundle's imports rather than the test
        // classpath.
        return bundle.loadClass(name).getDeclaredConstructor().newInstance();
    }

    static Object field(Object test, String name) throws Exception {
        // The walk ends only when the field is found, so the name must exist somewhere in the
        // hierarchy.
        for (Class<?> type = test.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(test);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
    }

    @Test
    public void enrichSetsPrivateAndInheritedComponentImportFields() throws Exception {
        Object test = newTest("demo.bundle.Sample");
        enricher.enrich(test);
        assertSame(PLAIN, field(test, "plain"));
        // inherited is declared higher up, so it is reached through the superclass walk.
        assertSame(PLAIN, field(test, "inherited"));
    }

    @Test
    public void productImportCountsOnlyWhileItsMarkerServiceIsRegistered() throws Exception {
        Object without = newTest("demo.bundle.Sample");
        enricher.enrich(without);
        // With no IssueService registered, the jira field is left null.
        assertNull(field(without, "jira"));

        // An empty IssueService is enough as a marker; unregistering in finally keeps it from
        // affecting other tests.
        ServiceRegistration<IssueService> marker = felix.getBundleContext().registerService(IssueService.class, new IssueService() {
        }, null);
        try {
            Object with = newTest("demo.bundle.Sample");
            enricher.enrich(with);
            assertSame(PLAIN, field(with, "jira"));
            // confluence stays null while only the IssueService marker is registered.
            assertNull(field(with, "confluence"));
        } finally {
            marker.unregister();
        }
    }

    @Test
    public void namedOrQualifierPicksServiceByImplementationName() throws Exception {
        Object test = newTest("demo.bundle.Sample");
        enricher.enrich(test);
        assertSame(SECOND, field(test, "second"));
        assertSame(THIRD, field(test, "third"));
    }

    @Test
    public void resolveFillsAnnotatedParametersAndLeavesOthersNull() throws Exception {
        Method run = bundle.loadClass("demo.bundle.Sample").getMethod("run", Greeting.class, String.class, Greeting.class, Runnable.class);
        // Only the first and third parameters, both Greeting, are expected to be filled, with
        // PLAIN and SECOND; the String and Runnable slots stay null.
        assertArrayEquals(new Object[] {PLAIN, null, SECOND, null}, enricher.resolve(run));
    }

    @Test
    public void missingServicesAreListedInOneExceptionAfterFoundFieldsAreSet() throws Exception {
        Object test = newTest("demo.bundle.Sample$Missing");
        try {
            enricher.enrich(test);
            fail();
        } catch (IllegalStateException e) {
            // One exception lists every missing import as field and type, with a hash mark and a
            // name where one is given.
            assertEquals("Could not find OSGi services to inject into fields: [ghost:demo.api.Greeting#nope, noService:java.lang.Runnable]. Check that the services are registered and the packages exported", e.getMessage());
        }
        // Fields that could be resolved are set even though enrich throws.
        assertSame(PLAIN, field(test, "found"));
    }
}
