/*
 * Lists every pet kind stored under "pet_kind" as a pet_kind_cell row titled with its
 * pet_kind_e_name value. Tapping a row stores that kind's pet_kind_id as "now_pet_kind_id" and
 * opens the Breed tab, which reads it. Helpers are created once in onCreate, and the rows are
 * built before ListTask is started with the same key.
 */
package com.dalberio;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.F;
import com.lib.Set;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Breed_list extends Fragment {
	
	Context actctx;
	CF cf;
	F f;
	Set set;
	

	JSONObject list;

	Main main = (Main)getActivity();
	String phpf="pet_kind";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		actctx=getActivity();
		cf=new CF(actctx);
        set = new Set(actctx);
        F.l(set);
		f=new F(actctx);
	}

	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View view = inflater.inflate(R.layout.pet_kind_list, container, false);
    	
    	
        LinearLayout listll= (LinearLayout) view.findViewById(R.id.list);
        try {

        	list = new JSONObject(    set.get(phpf, "{}")   );
        	
            Iterator <String> iter = list.keys();
            while(iter.hasNext()){
	        	 String key=iter.next();
	        	 JSONObject cell=list.optJSONObject(key);
	        	 
	        	 
	        	 // Only entries that are JSON objects get a row; other values are passed over.
	        	 if(cell!=null){
	        		 LinearLayout v= (LinearLayout) inflater.inflate(R.layout.pet_kind_cell, null);
	        		
	        		 ((TextView) v.findViewById(R.id.tit)).setText( cell.optString("pet_kind_e_name") );
	        		 
	        		 v.setOnClickListener(new View.OnClickListener() {  
	 	            @Override  
	 	            public void onClick(View v) {  
	 	            	set.put("now_pet_kind_id", cell.optString("pet_kind_id"));
	 	            	((Main)getActivity()).getmTabHost().setCurrentTabByTag("Breed");
	 	            }  
	 	        });
	        		 
	        	 listll.addView(v);
            }  
        }
    } catch (JSONException e) {
            e.printStackTrace();
    }

        
    	// Started after the rows are built, so this view shows the data that was already stored
    	// when it was created.
    	new ListTask(set,phpf,actctx).execute();

    	
    	return view;
    }
    
}
