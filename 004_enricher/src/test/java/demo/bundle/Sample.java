/*
 * Fixtures for an import-annotation enricher. Greeting and Runnable fields and method parameters
 * carry @ComponentImport, alone or with @Named or @Qualifier, or carry @JiraImport or
 * @ConfluenceImport instead. One field is inherited from a base class, and a nested class gathers
 * more annotated fields.
 */
package demo.bundle;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;

import demo.api.Greeting;

import javax.inject.Named;

import org.springframework.beans.factory.annotation.Qualifier;

/**
 * The field is private here, so it appears only among Base's declared fields, not Sample's.
 */
class Base {
    @ComponentImport
    private Greeting inherited;
}

public class Sample extends Base {
    @ComponentImport
    private Greeting plain;
    @ComponentImport
    @Named("second")
    Greeting second;
    @ComponentImport
    @Qualifier("third")
    Greeting third;
    @JiraImport
    Greeting jira;
    @ConfluenceImport
    Greeting confluence;

    public void run(@ComponentImport Greeting greeting, String text, @ComponentImport @Named("second") Greeting named, @ComponentImport Runnable none) {
    }

    public static class Missing {
        @ComponentImport
        @Named("nope")
        Greeting ghost;
        @ComponentImport
        Runnable noService;
        @ComponentImport
        Greeting found;
    }
}
