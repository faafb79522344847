package de.elvinex.wiki.download;

/**
 * Reloadable Interface for Downloader
 */
public interface Reloadable {
    /**
     * Called by OfflineDownloader when a download has finished.
     */
    void reload();
    void checkNetwork();
}
