/*
 * Builds the diary screen from the JSON cached under "diary_list" in Set, inflating one diary_cell
 * per entry, and rebuilds it when a pet header or a year is chosen. pet_header_click records the
 * tapped pet in clicking_pet_id and in the tag of new_diary_text, then set_diary_list_filter
 * redraws only that pet's entries for the selected year. Tapping a cell stores now_diary_id and
 * now_diary_pet_id in Set and switches to the "Diary_e" tab, while the new-diary button stores
 * "new" with the tagged pet and switches to the "Diary" tab. onCreateView must run first, since it
 * sets view, set, inflater and year_spinner, which the other methods use.
 */
package com.dalberio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lib.F;
import com.lib.Set;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Diary_list extends Fragment{

	CF cf;
	Set set;
	LayoutInflater inflater;
	Context actctx;
	F f;
	Main main;
	/**
	 * Last parsed copy of the stored diary list; both builds re-read it from Set instead of
	 * reusing this value.
	 */
	JSONObject list;
	String phpf="client_event_list";
	Spinner year_spinner;
	/**
	 * Pet id from the last header tap that carried a tag. Until one sets it, set_diary_list_filter
	 * compares against null, String.equals returns false for every entry, and the filtered list is
	 * empty.
	 */
	String clicking_pet_id;
	
	/**
	 * Root of the inflated layout, kept so to_pet_diary and set_diary_list_filter can find child
	 * views after onCreateView returns.
	 */
	View view;
	
	public void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
    }
	
	/**
	 * The chosen pet is read from the tag of new_diary_text, which pet_header_click sets to the
	 * pet id or clears to null.
	 */
	public void to_pet_diary(){
		TextView new_diary_tv = (TextView) view.findViewById(R.id.new_diary_text);
		
		 Object vtag = new_diary_tv.getTag();
		 if(vtag==null){
			 // No pet chosen, so show the prompt and remove any earlier stored pet id.
			 main.a(actctx.getString(R.string.please_select_dog));
			
			 set.remove("now_diary_pet_id");
		 }else{
			 // The id "new" together with the pet id is what this screen hands to the Diary tab
			 // through Set.
			 set.put("now_diary_id", "new");
		 	 set.put("now_diary_pet_id",vtag.toString());
		 	 
		 	((Main) getActivity()).getmTabHost().setCurrentTabByTag("Diary");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 
			// The context, Set and F objects are rebuilt on every view creation, and the listeners
			// below rely on these fields.
			main=(Main) getActivity();
			actctx=getActivity();
    		cf=new CF(actctx);
    		set=new Set(actctx);
    		
    		
    		f=new F(actctx);
    		
    		this.inflater = inflater;
    		
    		 View view = inflater.inflate(R.layout.diary_list, container,false);

    		 this.view= view;
    		 
    		 view.findViewById(R.id.new_diary).setOnClickListener(new OnClickListener() {
    				public void onClick(View v) {
    					to_pet_diary();
    				}
    		});
    		 
    		 //dog_heads
    		 DisplayMetrics displaymetrics = new DisplayMetrics();
    		 ((Activity) actctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    		 int wwidth = displaymetrics.widthPixels;
    		 
    		 View dog_head1=view.findViewById(R.id.dog_head1);
    		 ViewGroup.LayoutParams frame = dog_head1.getLayoutParams();
    		 // Each dog head becomes a square a quarter of the screen width; a screen 1080 px wide
    		 // gives 270 x 270.
    		 frame.height = wwidth/4;
    		 frame.width = wwidth/4;
    		 
    		 // One LayoutParams object is given to all four views, so they share the same size.
    		 dog_head1.setLayoutParams(frame);
    		 view.findViewById(R.id.dog_head2).setLayoutParams(frame);
    		 view.findViewById(R.id.dog_head3).setLayoutParams(frame);
    		 view.findViewById(R.id.dog_head4).setLayoutParams(frame);
    		 
    		 // Header taps pass back the tapped view, whose JSON tag pet_header_click reads.
    		 main.setup_pet_header(view, new OnClickListener() {
					public void onClick(View v) {
						pet_header_click(v,view);
					}
				},true);

     		 
    		 
    		 LinearLayout listll = (LinearLayout)view.findViewById(R.id.list);
    		 
    		 //year
    		 year_spinner =	(Spinner) view.findViewById(R.id.year_spinner);
    		 // Any year choice redraws the list through set_diary_list_filter, which also applies
    		 // the current pet filter.
    		 year_spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
    			 public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    				 set_diary_list_filter();
    			 }
    			 public void onNothingSelected(AdapterView<?> arg0) {}
    		 });
     		 
    		 
     		 try {
     			 // A missing stored list defaults to "{}", giving no cells. This first pass shows
     			 // every entry, with no pet or year filter.
     			 list=new JSONObject(set.get("diary_list","{}"));
     			 
     			 Iterator<String> iter = list.keys();
     		    while( iter.hasNext()) {
     		    	
     		        String key = iter.next();
     		        final JSONObject cell = list.optJSONObject(key);
     		        // Keys whose value is not a JSON object are skipped.
     		        if(cell!=null){
     		        	
     		        	final RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.diary_cell, null);
     		        	((TextView)v.findViewById(R.id.tit)).setText(cell.optString("pet_diary_name"));
     		        	((TextView)v.findViewById(R.id.date)).setText(cell.optString("pet_diary_dt_f"));
     		        	
     		        	
     		        	// The cell is captured as final, so each click stores the ids of its own
     		        	// entry.
     		        	v.setOnClickListener(new OnClickListener() {
     		        		public void onClick(View v) {
     		        			set.put("now_diary_id",cell.optString("pet_diary_id"));
     		        			set.put("now_diary_pet_id",cell.optString("pet_diary_pet_id"));
     		        			((Main) getActivity()).settab("Diary_e");
     		        		}
     		        	});
     		        	
     		        	listll.addView(v);
     		        }
     		    }
     			 
     		} catch (JSONException e) {
     			// A malformed stored string fails before any cell is added, so the list stays
     			// empty and only the stack trace is printed.
     			e.printStackTrace();
     		}
     		 

    		 main.setup_pet_header(view, new OnClickListener() {
 				public void onClick(View v) {
 					pet_header_click(v,view);
 				}
 				},true);
    		 
    		 return view;
	}
	
	/**
	 * Clears the list and re-adds the entries whose pet_diary_pet_id equals clicking_pet_id and,
	 * unless "All" is selected, whose pet_diary_dt contains the year text as a substring; "2019"
	 * keeps any date string containing "2019".
	 */
	public void set_diary_list_filter(){

		LinearLayout listll = (LinearLayout)view.findViewById(R.id.list);
		listll.removeAllViews();
		
		// Needs a selected spinner item, because getSelectedItem returns null when nothing is
		// selected.
		String year=year_spinner.getSelectedItem().toString();
		
		
		 try {
			 list=new JSONObject(set.get("diary_list","{}"));
			 
			 Iterator<String> iter = list.keys();
		    while( iter.hasNext()) {
		    	
		        String key = iter.next();
		        final JSONObject cell = list.optJSONObject(key);
		        if(cell!=null){
		        	if(cell.optString("pet_diary_pet_id").equals(clicking_pet_id)){
		        		
		        		
		        		String cell_year = cell.optString("pet_diary_dt");
		        		if(year.equals("All") || cell_year.contains(year)){
		        			final RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.diary_cell, null);
		        			((TextView)v.findViewById(R.id.tit)).setText(cell.optString("pet_diary_name"));
		        			((TextView)v.findViewById(R.id.date)).setText(cell.optString("pet_diary_dt_f"));
		        			
		        			v.setOnClickListener(new OnClickListener() {
		        				public void onClick(View v) {
		        					set.put("now_diary_id",cell.optString("pet_diary_id"));
		        					set.put("now_diary_pet_id",cell.optString("pet_diary_pet_id"));
		        							        					
		        					((Main) getActivity()).settab("Diary_e");
		        				}
		        			});
		        			
		        			listll.addView(v);
		        		}
		        		
		        	}
		         
		        }
		    }
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The tapped header's tag is expected to be a JSON object with pet_id and pet_name. A null tag
	 * resets the button text and tag, which makes to_pet_diary prompt for a pet, and leaves the
	 * current list on screen because the filter is not rerun.
	 */
	public void pet_header_click(View v,View view){
		
		final JSONObject tag = (JSONObject) v.getTag();
		TextView new_diary_tv = (TextView) view.findViewById(R.id.new_diary_text);
		
		if(tag!=null){
			
			clicking_pet_id= tag.optString("pet_id");
			
			// The label is built from string resources plus the name; for a pet named "Max" it
			// reads new_diary, then with, then Max, separated by spaces.
			new_diary_tv.setText( actctx.getString(R.string.new_diary) +" "+ actctx.getString(R.string.with) +" "+ tag.optString("pet_name") );
			new_diary_tv.setTag(clicking_pet_id);
			
			set_diary_list_filter();
			
		}else{
			new_diary_tv.setText(actctx.getString(R.string.new_diary));
			new_diary_tv.setTag(null);
		}
		
	}
	
}
