package de.elvinex.wiki.activities.information;

import android.os.Bundle;
import android.webkit.WebView;

import de.elvinex.wiki.R;
import de.elvinex.wiki.activities.theme.AppThemeActivity;
import de.elvinex.wiki.utilities.App;
import de.elvinex.wiki.utilities.webview.WebViewCreator;
import de.elvinex.wiki.utilities.webview.WebViewHelper;

/**
 * Shows one information page: the extra "title" as title and the URL in "content" in a WebView,
 * as InfoSiteCreator.openInformationActivity passes them.
 */
public class InformationActivity extends AppThemeActivity implements WebViewCreator {

    private String url;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_seitenthema);

        final Bundle extras = this.getIntent().getExtras();
        this.url = extras == null ? null : extras.getString("content");
        // Without a URL there is nothing to show.
        if (this.url == null) {
            this.finish();
            return;
        }
        this.setTitle(extras.getString("title"));
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.createWebView();
    }

    @Override
    public void createWebView() {
        final WebView webView = this.findViewById(R.id.webview);
        new WebViewHelper(this, this).setUpWebView(webView, this.findViewById(R.id.progress));
        webView.loadUrl(this.url);
    }

    @Override
    public void overrideUrl(final String url) {
        // Links leave the app for the browser.
        App.openWebsite(this, url);
    }
}
