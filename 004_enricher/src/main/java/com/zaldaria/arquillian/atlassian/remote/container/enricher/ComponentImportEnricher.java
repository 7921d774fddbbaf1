/*
 * Injects OSGi services into an Arquillian test instance's fields and supplies them as arguments
 * to test methods. Both enrich and resolve take the BundleContext of the bundle that loaded the
 * test class. They probe it for a marker service to choose which product-specific import
 * annotation is accepted alongside ComponentImport. Each annotated field or parameter type is then
 * looked up as a service interface name, optionally narrowed by a Named or Qualifier value.
 * Missing services make enrich throw once, after every field has been tried, while resolve only
 * logs them and leaves null in that argument slot.
 */
package com.zaldaria.arquillian.atlassian.remote.container.enricher;

import com.atlassian.plugin.spring.scanner.annotation.imports.BambooImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.BitbucketImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.FecruImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.RefappImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.StashImport;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.jboss.arquillian.test.spi.TestEnricher;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;

public class ComponentImportEnricher implements TestEnricher {
    private final static Logger log = LoggerFactory.getLogger(ComponentImportEnricher.class);

    /**
     * Maps the class name of a service that only one product registers to that product's import
     * annotation. HashMap iteration order is unspecified, so if several marker services were
     * registered at once, which annotation wins is not fixed.
     */
    private final static Map<String, Class<? extends Annotation>> PRODUCT_CLASS_TO_ANNOTATION = new HashMap<>();

    static {
        PRODUCT_CLASS_TO_ANNOTATION.put("com.atlassian.bamboo.build.BuildExecutionManager", BambooImport.class);
        PRODUCT_CLASS_TO_ANNOTATION.put("com.atlassian.bitbucket.repository.RepositoryService", BitbucketImport.class);
        PRODUCT_CLASS_TO_ANNOTATION.put("com.atlassian.confluence.core.ContentEntityManager", ConfluenceImport.class);
        PRODUCT_CLASS_TO_ANNOTATION.put("com.atlassian.fisheye.spi.services.RepositoryService", FecruImport.class);
        PRODUCT_CLASS_TO_ANNOTATION.put("com.atlassian.jira.bc.issue.IssueService", JiraImport.class);
        PRODUCT_CLASS_TO_ANNOTATION.put("com.atlassian.refapp.api.ConnectionProvider", RefappImport.class);
        PRODUCT_CLASS_TO_ANNOTATION.put("com.atlassian.stash.repository.RepositoryService", StashImport.class);
    }

    @Override
    public void enrich(Object testCase) {
        // The test class must have been loaded by an OSGi bundle, because its bundle's context is
        // the registry searched for every service below.
        BundleContext ctx = FrameworkUtil.getBundle(testCase.getClass()).getBundleContext();

        List<Field> fieldsWithAnnotation = getImportFields(testCase.getClass(), getProductSpecificImportAnnotation(ctx));

        // Failures are gathered instead of thrown at once, so a single exception reports every
        // missing service. For example, a field repo of type com.example.Repo marked
        // @Named("main") is recorded as "repo:com.example.Repo#main".
        List<String> failedInjections = new ArrayList<>();

        for (Field field : fieldsWithAnnotation) {
            String serviceInterfaceName = field.getType().getCanonicalName();
            String named = getNamedAnnotation(field);
            Object value = getService(ctx, serviceInterfaceName, named);

            if (value == null) {
                log.error("Could not inject into field: {}. OSGi service not found. Check that the service for the interface {} is registered and the package exported.", field.getName(), serviceInterfaceName);
                failedInjections.add(field.getName() + ":" + field.getType().getCanonicalName() + (named != null ? "#" + named : ""));
                continue;
            }

            try {
                log.debug("Injecting {} into field {}", serviceInterfaceName, field.getName());
                // This works for private fields too, because getImportFields already made each
                // returned field accessible.
                field.set(testCase, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Could not set value on field " + field + " using " + value, e);
            }
        }

        if (!failedInjections.isEmpty()) {
            throw new IllegalStateException(String.format("Could not find OSGi services to inject into fields: %s. Check that the services are registered and the packages exported", failedInjections));
        }
    }

    @Override
    public Object[] resolve(Method method) {
        BundleContext ctx = FrameworkUtil.getBundle(method.getDeclaringClass()).getBundleContext();

        Class<? extends Annotation> productSpecificImportAnnotation = getProductSpecificImportAnnotation(ctx);

        Parameter[] parameters = method.getParameters();
        Class<?>[] parameterTypes = method.getParameterTypes();

        // Slots for parameters without an import annotation stay null, and so do slots whose
        // service lookup failed.
        Object[] values = new Object[parameterTypes.length];

        for (int i = 0; i < parameters.length; i++) {
            Parameter parameter = parameters[i];

            // Uses the AnnotatedElement overload, since Parameter implements that interface and
            // that overload tolerates a null product annotation.
            if (hasImportAnnotation(parameter, productSpecificImportAnnotation)) {
                String serviceInterfaceName = parameter.getType().getCanonicalName();
                String named = getNamedAnnotation(parameter);
                values[i] = getService(ctx, serviceInterfaceName, named);

                if (values[i] == null) {
                    log.error("OSGi service not found. Check that the service for the interface {} is registered and the package exported", serviceInterfaceName);
                }
            }
        }

        return values;
    }

    /**
     * With a name, every reference registered under the interface is fetched with a null filter,
     * so InvalidSyntaxException is not expected. Each service object is obtained and its
     * implementation class's declared Named or Qualifier value is compared with the requested
     * name. Non-matching services are released with ungetService, while the first match is
     * returned with its use count still held. Without a name, the framework's default reference is
     * used, which is the one with the highest ranking and then the lowest service id.
     */
    private Object getService(BundleContext ctx, String serviceInterfaceName, String named) {
        if (named != null) {
            try {
                ServiceReference<?>[] references = ctx.getServiceReferences(serviceInterfaceName, null);
                if (references != null) {
                    for (ServiceReference<?> reference : references) {
                        Object service = ctx.getService(reference);
                        if (named.equals(getNamedAnnotation(service.getClass()))) {
                            return service;
                        } else {
                            ctx.ungetService(reference);
                        }
                    }
                    return null;
                } else {
                    return null;
                }
            } catch (InvalidSyntaxException e) {
                throw new IllegalStateException("Unexpected exception", e);
            }
        } else {
            ServiceReference<?> reference = ctx.getServiceReference(serviceInterfaceName);
            if (reference != null) {
                return ctx.getService(reference);
            } else {
                return null;
            }
        }

    }

    /**
     * Returns the annotation of the first map entry whose marker service is registered. It returns
     * null when there is no context or no marker service, and then only ComponentImport is
     * recognised.
     */
    private Class<? extends Annotation> getProductSpecificImportAnnotation(BundleContext bundleContext) {
        if (bundleContext != null) {
            for (Map.Entry<String, Class<? extends Annotation>> entry : PRODUCT_CLASS_TO_ANNOTATION.entrySet()) {
                if (detectService(bundleContext, entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    private boolean detectService(BundleContext bundleContext, String serviceClassName) {
        return null != bundleContext.getServiceReference(serviceClassName);
    }

    private boolean hasImportAnnotation(Annotation[] annotations, Class<? extends Annotation> productAnnotationClass) {
        for (Annotation annotation : annotations) {
            if (annotation.annotationType() == ComponentImport.class || annotation.annotationType() == productAnnotationClass) {
                return true;
            }
        }

        return false;
    }

    private boolean hasImportAnnotation(AnnotatedElement annotated, Class<? extends Annotation> productAnnotationClass) {
        // The null check on the product annotation is needed, because isAnnotationPresent throws
        // NullPointerException on a null argument.
        return annotated.isAnnotationPresent(ComponentImport.class) || productAnnotationClass != null && annotated.isAnnotationPresent(productAnnotationClass);
    }

    private List<Field> getImportFields(Class<?> source, Class<? extends Annotation> productAnnotationClass) {
        List<Field> foundFields = new ArrayList<>();

        // Walks from the test class up through its superclasses, stopping before Object, so that
        // inherited annotated fields are injected too. Subclass fields come first in the list.
        for (Class<?> nextSource = source; nextSource != Object.class; nextSource = nextSource.getSuperclass()) {
            Field[] sourceFields = nextSource.getDeclaredFields();

            for (Field field : sourceFields) {
                if (hasImportAnnotation(field, productAnnotationClass)) {

                    // Private and package-private fields need this step, otherwise Field.set in
                    // enrich would throw IllegalAccessException.
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }

                    foundFields.add(field);
                }
            }
        }

        return foundFields;
    }

    private String getNamedAnnotation(AnnotatedElement annotated) {
        Named namedAnnotation = annotated.getDeclaredAnnotation(Named.class);
        if (namedAnnotation != null && !namedAnnotation.value().isEmpty()) {
            return namedAnnotation.value();
        }

        Qualifier qualifierAnnotation = annotated.getDeclaredAnnotation(Qualifier.class);
        if (qualifierAnnotation != null && !qualifierAnnotation.value().isEmpty()) {
            return qualifierAnnotation.value();
        }

        return null;
    }

}
