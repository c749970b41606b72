/*
 * Lists the client's events from the cached "client_event_list" and starts a ListTask that
 * refreshes that cache from the server. The cells are built from what was stored before the
 * refresh, so the reply ListTask writes to Set appears only the next time the view is built.
 * Tapping a cell stores now_event_id and switches to the "Event" tab, which reads the same cache.
 */
package com.dalberio;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.F;
import com.lib.Set;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Event_list extends Fragment{

	CF cf;
	Set set;
	Context actctx;
	F f;
	Main main=(Main) getActivity();
	
	String phpf="client_event_list";
	JSONObject list;
	
	public void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
    
       
    		// Set and the context are created here, so onCreateView depends on onCreate having run
    		// first.
    		actctx=getActivity();
    		cf=new CF(actctx);
    		set=new Set(actctx);
    		F.l(set);
    		
    		
    		f=new F(actctx);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 
		final View view = inflater.inflate(R.layout.event_list, container,false);
   		
		LinearLayout listll = (LinearLayout)view.findViewById(R.id.list);
		
		 try {
			 list=new JSONObject(set.get(phpf,"{}"));
			 
			 Iterator<String> iter = list.keys();
		    while( iter.hasNext()) {
		    	
		        String key = iter.next();
		        final JSONObject cell = list.optJSONObject(key);
		        // Keys whose value is not a JSON object are skipped.
		        if(cell!=null){
		         
		        	final RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.event_cell, null);
		        	((TextView)v.findViewById(R.id.tit)).setText(cell.optString("event_e_name"));
		        	((TextView)v.findViewById(R.id.from)).setText(cell.optString("event_from_f"));
		        	
		        	
		        	v.setOnClickListener(new OnClickListener() {
		        		public void onClick(View v) {
		        			set.put("now_event_id",cell.optString("event_id"));
		        			((Main) getActivity()).getmTabHost().setCurrentTabByTag("Event");
		        		}
		        	});
		        	
		        	listll.addView(v);
		        }
		    }
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
		
		
		// Refreshes under the same key, phpf; the new list is not redrawn here.
		new ListTask(set,phpf,actctx).execute();
		
   		return view;
	}
	
	
	
	

}
