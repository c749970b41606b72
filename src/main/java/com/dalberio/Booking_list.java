/*
 * Lists the bookings cached under "booking_list" in the Set store, one inflated booking_cell row
 * per entry, showing pet name, quoted price and formatted booking time. Tapping a row stores its
 * pet_book_id as "now_booking_id" and opens the Booking_view tab, which reads that key. The
 * new-booking button stores "new" under the same key and opens Booking_edit instead.
 */
package com.dalberio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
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

public class Booking_list extends Fragment {
	Context actctx;
	CF cf;
	F f;
	Set set;
	Main main;
	String phpf = "booking_list";
	JSONObject list;
	View view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Shares the "now_booking_id" key with the row taps, so whatever screen reads that key next
	 * sees "new" in place of a booking id.
	 */
	public void to_booking_edit(){
		set.put("now_booking_id", "new");
		((Main)getActivity()).getmTabHost().setCurrentTabByTag("Booking_edit");
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Helpers are rebuilt on every view creation, since this fragment sets nothing up in
    	// onCreate.
    	main = (Main)getActivity();
    	actctx=getActivity();
		cf=new CF(actctx);
        set = new Set(actctx);
        f=new F(actctx);
        
    	view = inflater.inflate(R.layout.booking_list, container, false);
    	
    	view.findViewById(R.id.new_booking_edit).setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	to_booking_edit();
            }  
        });
    	
    	
    	DisplayMetrics  dm = new DisplayMetrics();  
        ( (Activity) actctx).getWindowManager().getDefaultDisplay().getMetrics(dm);  
        
        int cell_w=dm.widthPixels;
        
        LinearLayout listll= (LinearLayout) view.findViewById(R.id.list);
        
        
        try {
        	// With nothing stored, the "{}" default yields an empty list; a string that fails to
        	// parse throws before any row is added, so no rows appear.
        	list = new JSONObject(set.get("booking_list", "{}"));
            Iterator <String> iter = list.keys();
            while(iter.hasNext()){
           	 String key=iter.next();
           	 JSONObject cell=list.optJSONObject(key);
           	 
           	 
           	 // Entries whose value is not a JSON object are skipped.
           	 if(cell!=null){
           		// The quote is shown with a "$" prefix: pet_book_quotation "350" shows as "$350".
           		LinearLayout v= (LinearLayout) inflater.inflate(R.layout.booking_cell, null);
           		
           		((TextView)v.findViewById(R.id.pet_name))
       			.setText( cell.optString("pet_name") );
           		
           		((TextView)v.findViewById(R.id.quotation))
       			.setText( "$"+ cell.optString("pet_book_quotation") );
           		
           		((TextView)v.findViewById(R.id.time))
       			.setText( cell.optString("pet_book_book_dt_f") );
           		
           		
           		v.setOnClickListener(new View.OnClickListener() {  
    	            @Override  
    	            public void onClick(View v) {  
    	            	set.put("now_booking_id", cell.optString("pet_book_id"));
    	            	((Main)getActivity()).getmTabHost().setCurrentTabByTag("Booking_view");
    	            }  
    	        });
           		
           		listll.addView(v);
           		
           	 }

            }  
        } catch (JSONException e) {
                e.printStackTrace();
        }
        
        
    	return view;
    }
	
	
}
