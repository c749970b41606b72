/*
 * Activity that reuses the terms layout and its web view to load the page named by the news_url
 * string resource.
 */
package com.dalberio;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.lib.F;

public class Act_News extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		
		
        F.l(getString(R.string.news_url));
        
        WebView webview = (WebView) findViewById(R.id.term_web_view);  
        String site=getString(R.string.news_url);
        webview.loadUrl(site);  
		
	}
	
	
}
