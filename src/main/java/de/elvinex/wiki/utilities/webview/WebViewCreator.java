/*
 * Callbacks for rebuilding a web view and for handling intercepted URLs.
 */
package de.elvinex.wiki.utilities.webview;

public interface WebViewCreator {
    void createWebView();

    void overrideUrl(String url);
}
