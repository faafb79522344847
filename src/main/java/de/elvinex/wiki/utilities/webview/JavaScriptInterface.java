/*
 * Bridge object exposed to page JavaScript so a loaded page can hide the native progress bar once
 * it is ready.
 */
package de.elvinex.wiki.utilities.webview;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

public class JavaScriptInterface {
    private Activity activity;
    private ProgressBar progressBar;

    /**
     * Instantiate the interface and set the context
     */
    public JavaScriptInterface(Activity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @JavascriptInterface
    public void setVisible() {
        if (activity == null) return;
        // Bridge methods run on a WebView background thread, so the view change is posted to the
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
