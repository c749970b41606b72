/*
 * Turns the "mes" part of a request reply into one information dialog on the given context.
 */
package com.dalberio;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Iterator;

import org.json.JSONObject;

public class CF extends V {
	Context actctx;
		
		CF(Context ctx){
			super(ctx);
			actctx=ctx;
		}
		
		/**
		 * Each "mes" value is joined with a trailing newline: {"mes":{"a":"Saved","b":"Sent"}}
		 * gives "Saved\nSent\n". With no "mes" object, or an empty one, s keeps its starting value
		 * and no dialog opens.
		 */
		public void fresh_message(JSONObject res){
			JSONObject mes = res.optJSONObject("mes");
			if(mes!=null){
			String s = "";
			Iterator <String> iter = mes.keys();
			while(iter.hasNext()){
				String key=iter.next();
				s += mes.optString(key) + "\n";
			}
			
			
			if(s != ""){
				new AlertDialog.Builder(actctx )  
				.setTitle( "Reminder" )  
				.setMessage(s)  
                .setIcon(android.R.drawable.ic_dialog_info)  
                .setPositiveButton("OK", null)  
                .show();  
			}
			
			}
		
		}
		
		 
}
