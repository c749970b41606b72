/*
 * Logs the terms address from R.string.terms_url and loads that same address into the web view of
 * the terms layout, which the signup dialog's terms text opens.
 */
package com.dalberio;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.lib.F;

/**
 * Shows the terms page at R.string.terms_url.
 */
public class Terms extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);

		F.l(getString(R.string.terms_url));

		WebView webview = (WebView) findViewById(R.id.term_web_view);
		webview.loadUrl(getString(R.string.terms_url));
	}
}
