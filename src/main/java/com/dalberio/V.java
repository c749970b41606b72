/*
 * Holds app-wide values: millisecond spans for a minute, an hour and a day, page state strings,
 * and the API path from resources. api_path is static and is set only in the constructor, so it
 * stays null until a V is built.
 */
package com.dalberio;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;

import java.util.Date;

public class V extends Application {
	
	public boolean debug = true;
    public int TM1 = 1000 * 60;
    public int TH1 = TM1 * 60;
    /**
     * TD1 = 1000 × 60 × 60 × 24 = 86,400,000, which fits in an int.
     */
    public int TD1 = TH1 * 24;
    
    public long starttime = (new Date()).getTime();
    public String backact = "finish";
    public String nowpage = "";
    public String appname = "unset";
	public static String api_path;
	
	public Context actctx;
	public LayoutInflater inflater;

	V(Context ctx){
		actctx = ctx;
		inflater = LayoutInflater.from(actctx);
		api_path = ctx.getResources().getString(R.string.api_path);	
		
	}
	
	
	
}
