/*
 * Shows the fixed "useful" layout. onCreate sets up helper objects and the host reference, while
 * onCreateView only inflates the layout and keeps it in view.
 */
package com.dalberio;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lib.F;
import com.lib.Set;

public class Useful extends Fragment{
	Set set;
	View view;
	Context actctx;
	CF cf;
	F f;
	Main main;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		actctx = getActivity();
		f = new F(actctx);
		cf = new CF(actctx);
		set = new Set(actctx);		
	    // The cast needs this fragment to be attached to a Main activity.
	    main = (Main)getActivity();
	    
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
 
    	view = inflater.inflate(R.layout.useful, container, false);
    	return view;
    }
}
