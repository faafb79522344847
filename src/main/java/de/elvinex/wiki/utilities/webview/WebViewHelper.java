/*
 * Builds HTML pages that pull in a stylesheet and KaTeX math rendering, and configures a WebView
 * to show such pages. setUpWebView shows a progress bar, enables JavaScript and file access,
 * disables caching and installs a client. That client styles each page after load and hides the
 * bar through a JavaScript bridge. It also routes every link to the WebViewCreator and shows a
 * retry dialog on network errors. The retry button calls createWebView on the creator, while
 * cancelling finishes the activity.
 */
package de.elvinex.wiki.utilities.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import de.elvinex.wiki.R;
import de.elvinex.wiki.activities.theme.Themable;
import de.elvinex.wiki.utilities.App;

public class WebViewHelper {

    private Activity activity;
    private WebViewCreator webViewer;
    /**
     * When true, each finished page gets 60px of bottom padding.
     */
    private boolean padding = false;

    public static String formatWithKaTex(String input) {
        // An empty path makes the stylesheet and KaTeX files resolve relative to the page's base
        // URL.
        return formatWithKaTex(input, "");
    }

    /**
     * With path "assets/" the page links "assets/style.css" and loads KaTeX from "assets/KaTeX/";
     * input is inserted into the body as raw HTML.
     */
    static String formatWithKaTex(String input, String path) {
        String o = "";

        o += "<!DOCTYPE html>";

        o += "<html>";
        o += "<head>";

        o += "<link rel=\"stylesheet\" href=\"" + path + "style.css\">";

        o += WebViewHelper.getKaTex(path);

        o += "</head>";

        o += "<body>";

        o += input;

        o += "</body>";

        o += "</html>";

        return o;
    }

    private static String getKaTex(String path) {
        String s = "KaTeX";
        // A null path leaves the base as the bare relative folder name.
        if (path != null) {
            s = path + s;
        }

        String o = "<link rel=\"stylesheet\" href=\"" + s + "/katex.min.css\">";
        o += "<script defer src=\"" + s + "/katex.min.js\"></script>\n";
        // Deferred scripts run in document order, so katex.min.js is ready before auto-render,
        // whose onload renders all math in the body using the text color.
        o += "<script defer src=\"" + s + "/contrib/auto-render.min.js\" onload=\"renderMathInElement(document.body, {colorIsTextColor: true});\"></script>";

        return o;
    }

    public WebViewHelper(WebViewCreator wc, Activity activity) {
        this.webViewer = wc;
        this.activity = activity;
    }

    public WebViewHelper(WebViewCreator wc, Activity activity, boolean padding) {
        this(wc, activity);
        this.padding = padding;
    }

    public void setUpWebView(final WebView webView, final ProgressBar progressBar) {
        // The bar stays visible until page JavaScript calls setVisible through the bridge
        // registered below as CallToAnAndroidFunction; that name must match the script injected at
        // the end of onPageFinished.
        progressBar.setVisibility(View.VISIBLE);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Javascript auf true setzen
        webView.getSettings().setJavaScriptEnabled(true);
        // set The JavaScriptInterface
        webView.addJavascriptInterface(new JavaScriptInterface(activity, progressBar), "CallToAnAndroidFunction");

        // Access all files including asset folder etc..
        webView.getSettings().setAllowFileAccess(true);

        // Clearing the cache and loading with no cache makes every load fetch its content afresh.
        webView.clearCache(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Bei Verbindungsversuch soll nicht sofort ein Browser starten
        final WebViewClient webViewClient = new WebViewClient() {

            // Fehlerseite ausblenden und bei Netzwerk-URLs einen Fehlerdialog zeigen
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The built-in error page is replaced with a blank page. Only URLs starting with
                // http, which covers https, trigger the connection dialog, so failing local files
                // just stay blank.
                webView.loadUrl("about:blank");

                if (failingUrl.startsWith("http")) {
                    connectionError();
                }
            }

            @Override
            public void onPageFinished(final WebView view, String url) {

                // set visible
                webView.setVisibility(View.VISIBLE);

                // Only activities that implement Themable and report dark mode get this script,
                // which lightens text, headings, links and table cells and gives images a light
                // background.
                if (activity instanceof Themable && ((Themable) activity).isDark()) {
                    String javaScript = "javascript:(function() {" +
                        "document.body.style.color='white';" +
                        // styleElementsByTagName
                        "function styleElementsByTagName(tag, color) {" +
                            "var x = document.getElementsByTagName(tag);" +
                            "for (var i = 0; i < x.length; i++){   " +
                                "x[i].style.color=color;" +
                            "}" +
                        "}" +
                        "function styleElementsByClassName(tag, color) {" +
                            "var x = document.getElementsByClassName(tag);" +
                            "for (var i = 0; i < x.length; i++){" +
                                "x[i].style.color=color;" +
                            "}" +
                        "}" +
                        "styleElementsByTagName('h1', '#E6E6E6');" +
                        "styleElementsByTagName('h3', '#a8a8a8');" +
                        "styleElementsByTagName('h4', '#E6E6E6');" +
                        "styleElementsByTagName('a', '#E6E6E6');" +
                        "styleElementsByTagName('th', '#a8a8a8');" +
                        "styleElementsByClassName('important', '#a8a8a8');" +
                        "var x = document.getElementsByClassName('tdgrey');" +
                        "for (var i = 0; i < x.length; i++){   " +
                            "x[i].style.backgroundColor = '#757575'" +
                        "}" +
                        // Bilder + heller Hintergrund
                        "function addBackground(elements) {" +
                            "for (var i = 0; i < elements.length; i++){" +
                                "elements[i].style.backgroundColor = '#e0e0e0';" +
                            "}" +
                        "}" +
                        "addBackground(document.getElementsByTagName('img'));";
                    javaScript += "})()";

                    webView.loadUrl(javaScript);
                }

                // Local pages hide every element with class video-container.
                if (url.startsWith("file://")) {
                    // disable Youtube
                    webView.loadUrl("javascript:(function () {"
                        + "var frames = document.getElementsByClassName(\"video-container\");"
                        + "for (var i = 0; i < frames.length; i++){"
                        + "frames[i].style.display = 'none';"
                        + "}"
                        + "})()");
                }

                // Padding is applied only when the three-argument constructor was given true.
                if (padding) {
                    // add padding at bottom
                    webView.loadUrl("javascript:(function () {"
                        + "document.getElementsByTagName(\"body\")[0].style.paddingBottom = \"60px\";"
                        + "})()");
                }

                // Set Visible
                webView.loadUrl("javascript:(function () {"
                    + "window.CallToAnAndroidFunction.setVisible();"
                    + "})()");

            }

            // Returning true stops the WebView from loading any navigated URL itself, leaving the
            // creator to decide what happens.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webViewer.overrideUrl(url);
                return true;
            }

        };
        webView.setWebViewClient(webViewClient);

    }

    /**
     * Zoom support and built-in gestures follow enabled, but the on-screen zoom buttons stay
     * hidden either way.
     */
    private void setZoom(WebView webView, boolean enabled) {
        webView.getSettings().setSupportZoom(enabled);
        webView.getSettings().setBuiltInZoomControls(enabled);
        webView.getSettings().setDisplayZoomControls(false);
    }

    private void showAlert(int message) {
        // Skips the dialog when there is no activity or creator, or when the activity is
        // finishing.
        if (activity == null || webViewer == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
            .setTitle(R.string.error_verbindungsfehler)
            .setMessage(message)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                // Dismissing the dialog with back or an outside tap counts as cancel and finishes
                // the activity.
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.finish();
                }
            })
            .setNegativeButton(R.string.option_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            })
            .setPositiveButton(R.string.option_versuchen, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Retry asks the creator to build the web view again.
                    webViewer.createWebView();
                }
            })
            .show();
    }

    private void connectionError() {
        if (activity == null || activity.isFinishing()) return;
        // The message distinguishes having no network at all from a failing connection while a
        // network is present.
        if (!App.isNetworkAvailable(activity)) {
            showAlert(R.string.error_internet);
        } else {
            showAlert(R.string.error_verbindung);
        }
    }
}
