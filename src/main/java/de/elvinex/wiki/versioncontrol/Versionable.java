/*
 * Supplies the path that VersionControlTask hands to JSON_VersionController for the version check.
 */
package de.elvinex.wiki.versioncontrol;

public interface Versionable {
    String getVersionPath();
}
