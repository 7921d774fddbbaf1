/*
 * Registers ComponentImportEnricher as the test enricher service when the extension is loaded in
 * the remote container.
 */
package com.zaldaria.arquillian.atlassian.remote.container.enricher;

import org.jboss.arquillian.container.test.spi.RemoteLoadableExtension;
import org.jboss.arquillian.test.spi.TestEnricher;

public class ComponentImportRemoteExtension implements RemoteLoadableExtension {
    @Override
    public void register(ExtensionBuilder builder) {
        builder.service(TestEnricher.class, ComponentImportEnricher.class);
    }
}
