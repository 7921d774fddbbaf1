/*
 * An empty interface that the test fixtures use as an injected service type.
 */
package demo.api;

public interface Greeting {
}
