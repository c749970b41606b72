/*
 * Fragment that inflates its layout, finds the WebView in it and loads the page whose address is
 * the about_url string resource, so changing that resource changes the page with no code change.
 */
package com.dalberio;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lib.F;
import com.lib.Set;

public class About extends Fragment {
	Context actctx;
	CF cf;
	F f;
	Set set;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The helpers are built from the hosting activity, which is already attached by the time
		// onCreate runs.
		super.onCreate(savedInstanceState);
		actctx = getActivity();
		cf=new CF(actctx);
		f=new F(actctx);
		set = new Set(actctx);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        F.l(getString(R.string.about_url));
        
    	View view = inflater.inflate(R.layout.activity_about, container, false);
        WebView webview = (WebView) view.findViewById(R.id.about_web_view);  
        
        String site=getString(R.string.about_url);
        webview.loadUrl(site);  
        
        return view;
    }
	
}
