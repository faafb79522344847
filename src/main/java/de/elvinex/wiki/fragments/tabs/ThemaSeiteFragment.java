/*
 * Shows one topic page in a WebView and sends link clicks out of it. onCreateView inflates the
 * layout once and lets the parent set up its part. It then builds the WebView, which loads the
 * page from the network or as a local file, depending on the location state. URLs passed back
 * through overrideUrl go to an external viewer for YouTube addresses and to LinkManager for
 * everything else.
 */
package de.elvinex.wiki.fragments.tabs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.elvinex.wiki.R;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.parser.links.LinkManager;
import de.elvinex.wiki.utilities.webview.WebViewCreator;
import de.elvinex.wiki.utilities.webview.WebViewHelper;

public class ThemaSeiteFragment extends SeiteFragment implements WebViewCreator {

	private WebView webView;
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is kept across calls, so a recreated view reuses the page that is already
		// loaded instead of inflating and loading it again.
		if(this.root == null){
			this.root = (ViewGroup) inflater.inflate(R.layout.fragment_seitenthema, null) ;
			super.onCreateView(inflater, container,savedInstanceState);
			if(this.webView == null) this.createWebView(); //TODO wo wird WebView gelöscht?
		}		
		return this.root;
	}
	
	@Override
	public void createWebView(){
		this.webView = (WebView) root.findViewById(R.id.webview);
		ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.progress);
		WebViewHelper helper = new WebViewHelper(this, getActivity(), true);
		helper.setUpWebView(webView, progressBar);
		String seitenUrl = pfad + this.seite;
		if(this.location.currentState == LocationState.ONLINE){
			this.webView.loadUrl(seitenUrl);
		}else{
			this.webView.loadUrl("file:///" + seitenUrl);
		}
	}
	
	@Override
	public void overrideUrl(String url){
		// Nothing happens once the activity is gone or finishing, because both branches need it to
		// start an activity or show a toast.
		if(getActivity() != null && !getActivity().isFinishing()){
			
			// Any URL that contains youtube.com is handed to the system with ACTION_VIEW and never
			// reaches LinkManager.
			if(url.contains("youtube.com")){
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}else{
				LinkManager manager = new LinkManager(this.location, getActivity());
				// A false result from openLink means the link could not be handled, and a short
				// toast reports that.
				if(!manager.openLink(url))
					Toast.makeText(getActivity(), R.string.error_link, Toast.LENGTH_SHORT).show();			
			}
		}	
	}	
}
