/*
 * Supplies the settings screen: onCreate builds F, CF and Set helpers on the hosting activity's
 * context, and onCreateView inflates the setting layout and keeps its root in the ret field.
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

public class Setting extends Fragment
{
	Context actctx;
	F f;
	Set set;
	Main main;
	CF cf;
	View ret;
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		actctx=getActivity();		 
		f=new F(actctx);
		cf=new CF(actctx);
		set=new Set(actctx);
		// The hosting activity must be a Main, or this cast throws ClassCastException.
		main=(Main) getActivity();
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    { 
		View ret = inflater.inflate(R.layout.setting, container, false);
		this.ret=ret;
		return ret;
	}
}
