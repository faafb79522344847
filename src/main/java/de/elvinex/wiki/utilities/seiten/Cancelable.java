/*
 * Lets callers cancel a running load without knowing its concrete type.
 */
package de.elvinex.wiki.utilities.seiten;

public interface Cancelable {
    boolean cancel(boolean mayInterruptIfRunning);
}
