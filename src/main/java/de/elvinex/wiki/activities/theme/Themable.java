/*
 * Lets adapters ask their context whether the dark theme is active.
 */
package de.elvinex.wiki.activities.theme;

public interface Themable {
    boolean isDark();
}
