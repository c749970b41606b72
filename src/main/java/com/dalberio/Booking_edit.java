/*
 * A booking form fragment in which the user picks a pet from the header, a breed, shop, date,
 * time, stylist tier, beautician and a set of checkbox services, sees a running price estimate,
 * and saves the booking to the server. JSON lists kept in Set (service_list, shop_list,
 * beauty_list or beauty_free_list) fill the spinners, and the chosen breed drives the stylist and
 * beautician price lists and the per-service prices. fill_quotation recomputes the total whenever
 * a spinner or checkbox changes, reading the prices back out of the "$" text on screen. Changing
 * the date or time empties the beautician list and fetches who is free then. UploadBookingTask
 * checks the form, posts it and switches to the booking list when the server reports a pass.
 */
package com.dalberio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lib.DatePickerFragment;
import com.lib.F;
import com.lib.Set;
import com.lib.TimePickerFragment;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Booking_edit extends Fragment{
	
	Set set;
	
	/**
	 * Language prefix placed inside JSON key names, e.g. pet_service_breed_<prefix>_name for
	 * breeds and shop_<prefix>_name for shops, so the spinners show names in the current language.
	 */
	String lperfix;
	Main main;
	Context actctx;
	CF cf;
	JSONObject booking_json;
	F f;
	View view;
	String phpf="booking_list";
	/**
	 * Kept as a field because the upload task and the beautician refresh both map its selection
	 * back to a pet_service_id.
	 */
	Spinner breed_sp;
	String now_booking_id=null;
	String selected_service_id="";
	String pet_id=null;
	String app_sd_path;
	 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Attached to both the date and time views, so any change to either one resets the beautician
	 * choice and asks the server again for who is free at the new moment.
	 */
	TextWatcher book_user_watcher =new TextWatcher(){
		@Override
		public void afterTextChanged(Editable arg0) {
			// Cleared first so only the "$0" on-duty entry is on offer until the reply arrives; a
			// beautician picked for the old time then no longer matches a login name, and the
			// upload sends user_id "0".
			zero_beauty_sp();
			new beauty_sp_Task().execute();
			
		}
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {	
			
		}
	
	};

	public View onCreateView(LayoutInflater inflater,	ViewGroup container, Bundle savedInstanceState) {
		// The host activity must be Main; its pet header, alert, loading and tab methods are used
		// throughout this fragment.
		main=(Main)getActivity();
		actctx=getActivity();
		cf =new CF(actctx);
		set=new Set(actctx);
		now_booking_id=set.get("now_booking_id",null);
		lperfix=set.getlanguage();
		
		view = inflater.inflate(R.layout.booking_information,container, false);
		 
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity)actctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int wwidth=displaymetrics.widthPixels;
		
		View dog_head1 =view.findViewById(R.id.dog_head1);
		ViewGroup.LayoutParams frame=dog_head1.getLayoutParams();
		// Each head is a square a quarter of the screen wide, e.g. 1080 px wide gives 270 × 270.
		frame.height=wwidth/4;
		frame.width=wwidth/4;
		dog_head1.setLayoutParams(frame);
		View dog_head2= view.findViewById(R.id.dog_head2);
		// All four heads share one LayoutParams object, so they always get the same size.
		dog_head2.setLayoutParams(frame);
		View dog_head3= view.findViewById(R.id.dog_head3);
		dog_head3.setLayoutParams(frame);
		View dog_head4= view.findViewById(R.id.dog_head4);
		dog_head4.setLayoutParams(frame);

		View wrap_dog_head =view.findViewById(R.id.wrap_dog_head);
		ViewGroup.LayoutParams frame2=wrap_dog_head.getLayoutParams();
		frame2.height=wwidth/4;
		// The wrapper row gets the same height as one head, e.g. 270 px.
		wrap_dog_head.setLayoutParams(frame2);

		breed_sp=(Spinner)view.findViewById(R.id.breed_sp);
		// The form opens on the main panel; new_treatment and select_finish swap between this
		// panel and the treatment panel.
		view.findViewById(R.id.booking_main).setVisibility(View.VISIBLE);
		view.findViewById(R.id.select_treatment).setVisibility(View.GONE);
		
		// Bathing starts checked, so its price joins the quotation as soon as a breed fills in the
		// prices.
		LinearLayout bath_lay=(LinearLayout)view.findViewById(R.id.bathing);
		((CheckBox)bath_lay.findViewWithTag("service")).setChecked(true);

		//setup pet header
		main.setup_pet_header(view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked header view carries the pet's JSON as its tag.
				pet_header_click(v,view);
			}
		},true);
		
		view.findViewById(R.id.new_treatment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.findViewById(R.id.booking_main).setVisibility(View.GONE);
				view.findViewById(R.id.select_treatment).setVisibility(View.VISIBLE);
			}
		});
		
		view.findViewById(R.id.select_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.findViewById(R.id.booking_main).setVisibility(View.VISIBLE);
				view.findViewById(R.id.select_treatment).setVisibility(View.GONE);
			}
		});
		// Pre-fills the phone field from the stored client record; an unparsable record only
		// prints the stack trace and leaves the field empty.
		try {
			((EditText)view.findViewById(R.id.tel)).setText(new JSONObject(set.get("client", "{}")).optString("client_tel1"));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
			
		view.findViewById(R.id.date_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is given the date view as its target; a change to that view's text
				// triggers book_user_watcher.
				DialogFragment newFragment = new DatePickerFragment(view.findViewById(R.id.date));
			    newFragment.show(getFragmentManager(), "datePicker");
			}
		});

		( (TextView) view.findViewById(R.id.date)).addTextChangedListener(book_user_watcher);
		( (TextView) view.findViewById(R.id.time)).addTextChangedListener(book_user_watcher);
		view.findViewById(R.id.time_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment newFragment = new TimePickerFragment(view.findViewById(R.id.time));
			    newFragment.show(getFragmentManager(), "datePicker");
			}
		});
		
		view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All checks and the request happen in UploadBookingTask; this click only starts
				// it.
				new UploadBookingTask().execute();
			}
		});
		
		
		//setup breed_sp...
		ArrayAdapter<String> breed_adapter = new ArrayAdapter<String>(actctx, android.R.layout.simple_spinner_item);  
		breed_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The placeholder takes index 0, ahead of the breeds, which follow JSONObject key
		// iteration order.
		breed_adapter.add(getString(R.string.select_breed));
		
		try {
			JSONObject list=new JSONObject(set.get("service_list", "{}"));
			Iterator<String> iter=list.keys();
			while( iter.hasNext() ){
				String key=iter.next();
				JSONObject cell=list.optJSONObject(key);
				F.l(cell);
				breed_adapter.add(cell.optString("pet_service_breed_"+lperfix+"_name"));
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		breed_sp.setAdapter(breed_adapter);
		
		breed_sp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				try {
					// The breed id is resolved again from the stored list on every selection,
					// passing the name key and the id key.
					String service_list_id=F.spinner_to_id(breed_sp, new JSONObject(set.get("service_list", "{}")), "pet_service_breed_"+lperfix+"_name", "pet_service_id");
					
					// Order matters: the service prices must be set by fresh_treatment before
					// fill_quotation adds them up.
					fresh_beauty_sp(service_list_id);
					fresh_stylist_sp(service_list_id);
					
					fresh_treatment();
					
					fill_quotation();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onNothingSelected(AdapterView arg0) {
			}
		});
		
		//shop...
		Spinner shop_sp=(Spinner)view.findViewById(R.id.shop_sp);
		ArrayAdapter<String> shop_adapter = new ArrayAdapter<String>(actctx, android.R.layout.simple_spinner_item);  
		shop_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		shop_adapter.add(getString(R.string.select_shop));
		try {
			JSONObject list=new JSONObject(set.get("shop_list", "{}"));
			Iterator<String> iter=list.keys();
			while( iter.hasNext() ){
				String key=iter.next();
				JSONObject cell=list.optJSONObject(key);
				// Entries that are not JSON objects are skipped, so they never appear in the shop
				// spinner.
				if(cell!=null){
					shop_adapter.add(cell.optString("shop_"+lperfix+"_name"));
				}
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		shop_sp.setAdapter(shop_adapter);
		
		//fill beauty_sp and stylist_sp
		fresh_beauty_sp("0");
		// "0" stands for no breed, so both spinners start with only the please_select_breed entry.
		fresh_stylist_sp("0");
		
		return view;
	}

	/**
	 * Replaces the beautician list with a single on-duty entry at "$0"; the item listener set by
	 * fresh_beauty_sp stays in place.
	 */
	public void zero_beauty_sp(){
		Spinner beauty_sp=(Spinner)view.findViewById(R.id.beauty_sp);
		beauty_sp.setSelection(0);
		ArrayAdapter<String> beauty_adapter = new ArrayAdapter<String>(actctx, android.R.layout.simple_spinner_item);  
		beauty_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		beauty_adapter.add(actctx.getString(R.string.onduty_beautician)+"   $0");
		beauty_sp.setAdapter(beauty_adapter);
	}
	
	/**
	 * Rebuilds the beautician spinner for the breed id given; with "0" it shows only the
	 * please_select_breed entry.
	 */
	public void fresh_beauty_sp(final String service_list_id){
		Spinner beauty_sp=(Spinner)view.findViewById(R.id.beauty_sp);
		// The listener is set again on every call, so any change of beautician recomputes the
		// quotation.
		beauty_sp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				fill_quotation();
			}
			@Override
			public void onNothingSelected(AdapterView arg0) {}
		});		
		
		ArrayAdapter<String> beauty_adapter = new ArrayAdapter<String>(actctx, android.R.layout.simple_spinner_item);  
		beauty_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (service_list_id.equals("0") || service_list_id==null){
			beauty_adapter.add(getString(R.string.please_select_breed));
			beauty_sp.setAdapter(beauty_adapter);
		}else{
			try {
				JSONObject list=new JSONObject(set.get("service_list", "{}"));
				if (!service_list_id.equals("0")){
					JSONObject cell_service=F.get_obj_by_key_id(list, "pet_service_id", service_list_id);
					
					// Every free beautician is offered at the same price, the breed's
					// pet_service_price_stylist.
					String select_price=cell_service.optString("pet_service_price_stylist");
					JSONObject list_beauty=beauty_free_list();
					// The on-duty entry always comes first at "$0", so the default choice adds
					// nothing to the total.
					beauty_adapter.add(actctx.getString(R.string.onduty_beautician)+"   $0");
					Iterator<String> iter=list_beauty.keys();
					while( iter.hasNext() ){
						String key=iter.next();
						JSONObject cell=list_beauty.optJSONObject(key);
						F.l(cell);
						// Each entry is "<login name>   $<price>", e.g. login name L with price 80
						// gives "L   $80"; the upload later splits at "$" to recover L.
						beauty_adapter.add(cell.optString("user_login_name")+"   $"+select_price);
					}
					beauty_sp.setAdapter(beauty_adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	
	}
	/**
	 * Records the pet chosen in the header on the booking_dog view: its name as text and its
	 * pet_id as tag, or "" for both when the clicked view has no pet.
	 */
	public void pet_header_click(View v,View view){
			
		JSONObject pet_json=(JSONObject)v.getTag();
		TextView booking_dog_tv=(TextView)view.findViewById(R.id.booking_dog);
		if(pet_json!=null){
			booking_dog_tv.setText(pet_json.optString("pet_name"));
			// This tag is what UploadBookingTask reads as the pet to book.
			booking_dog_tv.setTag(pet_json.optString("pet_id"));
		}else{
			booking_dog_tv.setText("");
			booking_dog_tv.setTag("");
		}
	}

	/**
	 * Sums the prices of the checked services, then the amounts after "$" in the selected stylist
	 * and beautician items; if either item has no "$", the quotation shows "??" and its tag is set
	 * to "".
	 */
	public void fill_quotation(){	
		Float total=0f;
		
		// These 17 services must match the lists in fresh_treatment and in the upload, or prices
		// and flags fall out of step.
		total+=get_cb_price(R.id.bathing);
		total+=get_cb_price(R.id.trimming);
		total+=get_cb_price(R.id.mud_stream_spa);
		total+=get_cb_price(R.id.aroma_treatment);
		total+=get_cb_price(R.id.medical_shampoo);	
		total+=get_cb_price(R.id.lafancy_base);
		total+=get_cb_price(R.id.deep_clean);
		total+=get_cb_price(R.id.medical);
		total+=get_cb_price(R.id.nail_trimming);	
		total+=get_cb_price(R.id.ear_cleansing);
		total+=get_cb_price(R.id.paws_clipping);
		total+=get_cb_price(R.id.dematting);
		total+=get_cb_price(R.id.facs_clip);	
		total+=get_cb_price(R.id.foot_clip);
		total+=get_cb_price(R.id.nail_painting);
		total+=get_cb_price(R.id.aroma_spa);
		total+=get_cb_price(R.id.color);
			
		String stylist_text=((Spinner) view.findViewById(R.id.stylist_sp)).getSelectedItem().toString();
		// indexOf gives -1 when there is no "$", so qindex becomes 0 and the "??" branch is taken.
		int qindex=stylist_text.indexOf("$")+1;
		if(qindex<=0){
			((TextView)view.findViewById(R.id.quotation)).setText("??");
			((TextView)view.findViewById(R.id.quotation)).setTag("");
		}else{
			// E.g. "Senior     $200" yields 200; with bathing at $120 and a beautician at $50 the
			// total is 370.0.
			total+=Float.parseFloat(stylist_text.substring(qindex));
			
			
			String beauty_text=((Spinner)view.findViewById(R.id.beauty_sp)).getSelectedItem().toString();
			qindex=beauty_text.indexOf("$")+1;
			if(qindex<=0){
				((TextView)view.findViewById(R.id.quotation)).setText("??");
				((TextView)view.findViewById(R.id.quotation)).setTag("");
			}else{
				total+=Float.parseFloat(beauty_text.substring(qindex));
				
				TextView quotation=(TextView)view.findViewById(R.id.quotation);	
				quotation.setText(actctx.getString(R.string.around)+" $"+total);
				// The tag holds the Float total that the upload sends as pet_book_quotation.
				quotation.setTag(total);
				
			}
		
		
		}
	}
	
	/**
	 * Returns the price of one service row if its checkbox is checked, else 0; e.g. a checked row
	 * showing "$120" gives 120.0.
	 */
	public Float get_cb_price(int id){
		LinearLayout wrap=(LinearLayout) view.findViewById(id);
		TextView tv= (TextView) wrap.findViewWithTag("price");
		Float f;
		if( ((CheckBox)wrap.findViewWithTag("service")).isChecked() ){
			// Drops the leading "$" that setservice puts in front; a bare "$" (no price for this
			// breed) counts as 0.
			String s= tv.getText().toString().substring(1);
			if(s.trim().equals("")){
				 f=Float.parseFloat("0");
			}else{
				f=Float.parseFloat(tv.getText().toString().substring(1));
			}	
		}else{
			f=Float.parseFloat("0");
		}
		return f;
	}
	
	/**
	 * "1" or "0" for a service row's checkbox, in the form the booking request sends.
	 */
	public String get_cb_is(int id){
		LinearLayout wrap=(LinearLayout) view.findViewById(id);
		return ((CheckBox)wrap.findViewWithTag("service")).isChecked()?"1":"0";
	}
	
	/**
	 * Rebuilds the stylist tier spinner for the breed id given, each tier priced from that breed's
	 * record.
	 */
	public void fresh_stylist_sp(final String service_list_id){
		Spinner stylist_sp=(Spinner) view.findViewById(R.id.stylist_sp);
		stylist_sp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				fill_quotation();
			}
			@Override
			public void onNothingSelected(AdapterView arg0) {}
		});		
		
		ArrayAdapter<String> stylist_adapter = new ArrayAdapter<String>(actctx, android.R.layout.simple_spinner_item);  
		stylist_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (service_list_id.equals("0") || service_list_id==null){
			stylist_adapter.add(getString(R.string.please_select_breed));
			stylist_sp.setAdapter(stylist_adapter);
		}else{
			try {
				if (service_list_id.equals("0")){
					stylist_adapter.add(getString(R.string.please_select_breed));
					stylist_sp.setAdapter(stylist_adapter);
				}else{
					JSONObject list=new JSONObject(set.get("service_list", "{}"));
					JSONObject cell=F.get_obj_by_key_id(list, "pet_service_id", service_list_id);

					// Five tiers, the first at "$0"; the text before "$" must equal these strings,
					// because the upload compares against them to pick the flag it sends.
					stylist_adapter.add(actctx.getString(R.string.normal_stylist)+"     $0");
					stylist_adapter.add(actctx.getString(R.string.service_senior_stylist)+"     $"+cell.optString("pet_service_price_senior_stylist"));
					stylist_adapter.add(actctx.getString(R.string.service_senior_stylist_all)+"     $"+cell.optString("pet_service_price_senior_stylist_all"));
					stylist_adapter.add(actctx.getString(R.string.service_top_stylist)+"     $"+cell.optString("pet_service_price_top_stylist"));					
					stylist_adapter.add(actctx.getString(R.string.service_top_stylist_all)+"     $"+cell.optString("pet_service_price_top_stylist_all"));
					stylist_sp.setAdapter(stylist_adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies the selected breed's 17 service prices into the price labels, or shows
	 * please_select_breed through main.a when no breed is chosen.
	 */
	public void fresh_treatment(){
		try {
			JSONObject list=new JSONObject(set.get("service_list", "{}"));
			String id=F.spinner_to_id((Spinner)view.findViewById(R.id.breed_sp), list, "pet_service_breed_"+lperfix+"_name", "pet_service_id");
			if(id.equals("0")){
				main.a(actctx.getString(R.string.please_select_breed));
			}else{
				JSONObject cell=F.get_obj_by_key_id(list, "pet_service_id", id);
				setservice(R.id.bathing, cell.optString("pet_service_price_bathing"));			
				setservice(R.id.trimming, cell.optString("pet_service_price_trimming"));			
				setservice(R.id.mud_stream_spa, cell.optString("pet_service_price_mud_stream_spa"));			
				setservice(R.id.aroma_treatment, cell.optString("pet_service_price_aroma_treatment"));			
				setservice(R.id.medical_shampoo, cell.optString("pet_service_price_medical_shampoo"));			
				setservice(R.id.lafancy_base, cell.optString("pet_service_price_lafancy_base"));			
				setservice(R.id.deep_clean, cell.optString("pet_service_price_deep_clean"));			
				setservice(R.id.medical, cell.optString("pet_service_price_medical"));			
				setservice(R.id.nail_trimming, cell.optString("pet_service_price_nail_trimming"));			
				setservice(R.id.ear_cleansing, cell.optString("pet_service_price_ear_cleansing"));			
				setservice(R.id.paws_clipping, cell.optString("pet_service_price_paws_clipping"));			
				setservice(R.id.dematting, cell.optString("pet_service_price_dematting"));			
				setservice(R.id.facs_clip, cell.optString("pet_service_price_facs_clip"));			
				setservice(R.id.foot_clip, cell.optString("pet_service_price_foot_clip"));			
				setservice(R.id.nail_painting, cell.optString("pet_service_price_nail_painting"));			
				setservice(R.id.aroma_spa, cell.optString("pet_service_price_aroma_spa"));			
				setservice(R.id.color, cell.optString("pet_service_price_color"));			
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the price as "$" plus price, the form get_cb_price expects, and makes the checkbox
	 * recompute the quotation whenever it changes.
	 */
	public void setservice(int id,String price){
		LinearLayout wrap=(LinearLayout) view.findViewById(id);
		((TextView)wrap.findViewWithTag("price")).setText("$"+price);
		
		((CompoundButton)wrap.findViewWithTag("service")).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            fill_quotation();
	        }
	    });

	}
	
	/**
	 * Saves the booking: onPreExecute gathers and checks the form, doInBackground builds the
	 * request and posts it, onPostExecute refreshes data and messages and moves to the booking
	 * list.
	 */
	class UploadBookingTask extends AsyncTask<Void, Integer, String>
	{
		JSONObject json=new JSONObject();
		String date ="";
		String time ="";
		String serv_breed_id ="";
		String empty_s="";
		String breed_sp_id=null;
		String shop_id="0";
		protected void onPreExecute()
		{
			// The tag set by pet_header_click; it stays null until a pet in the header has been
			// clicked.
			pet_id=(String) view.findViewById(R.id.booking_dog).getTag();
			F.l("pet_id="+pet_id);
			date =( (TextView) view.findViewById(R.id.date)).getText().toString();
			time =( (TextView) view.findViewById(R.id.time)).getText().toString();
			
			JSONObject shop_list=null;
			try {
				shop_list=new JSONObject(set.get("shop_list", "{}"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			Spinner shop_sp=(Spinner)view.findViewById(R.id.shop_sp);
			// "0" means no shop has been picked and adds a message below.
			shop_id=F.spinner_to_id(shop_sp, shop_list, "shop_"+lperfix+"_name", "shop_id");
			
			if(shop_id.equals("0")){
				empty_s+=actctx.getString(R.string.please_select_shop)+"\n";	
			}
			if(date==null || date.equals("")){
				empty_s+=actctx.getString(R.string.please_enter_date)+"\n";	
			}
			if(time==null || time.equals("")){
				empty_s+=actctx.getString(R.string.please_enter_time)+"\n";	
			}
			if(pet_id==null || pet_id.equals("")){
				empty_s+=actctx.getString(R.string.please_select_dog)+"\n";	
			}
			
			try {
				breed_sp_id=F.spinner_to_id(breed_sp, new JSONObject(set.get("service_list", "{}")), "pet_service_breed_"+lperfix+"_name", "pet_service_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(breed_sp_id==null || breed_sp_id.equals("0")){
				empty_s+=actctx.getString(R.string.please_select_breed)+"\n";	
			}
			
			// Every missing field adds a line, so all problems are shown together, and the loading
			// state is only turned on when nothing is missing.
			if(!empty_s.equals("")){
				main.a(empty_s);
			}else{
				main.loading(true);
			}
			// Refreshes the quotation so its tag holds the current total before doInBackground
			// reads it.
			fill_quotation();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			JSONObject obj;
			// When a check failed, nothing is posted and null is returned, so onPostExecute only
			// turns loading off.
			if (empty_s.equals("")){
				try {
					String pet_id=view.findViewById(R.id.booking_dog).getTag().toString();
					Spinner sp=(Spinner)view.findViewById(R.id.beauty_sp);
					String stext=sp.getSelectedItem().toString();
					// Keeps the label before "$", e.g. "L   $80" becomes "L", for matching against
					// login names.
					stext=stext.substring(0, stext.indexOf("$")).trim();
					
					String user_id="0";
					JSONObject list=beauty_free_list();
					Iterator<String> iter=list.keys();
					// The last matching entry wins; with no match, as for the on-duty entry,
					// user_id stays "0".
					while( iter.hasNext() ){
						String k=iter.next();
						JSONObject target=list.optJSONObject(k);
						if(target.optString("user_login_name").equals(stext)){
							F.l(target.optString("user_id"));
							user_id=target.optString("user_id");
						}
					}
					
					obj = new JSONObject();
					
			
					obj.put("pet_book_service_type", breed_sp_id);					
					obj.put("pet_book_shop_id", shop_id);					
					obj.put("pet_book_pet_id", pet_id);
					F.l("user_id="+user_id);
					obj.put("pet_book_user_id", user_id);
					
					Spinner stylist_sp=(Spinner) view.findViewById(R.id.stylist_sp);
					String stylist_s=stylist_sp.getSelectedItem().toString();
					stylist_s=stylist_s.substring(0, stylist_s.indexOf("$")).trim();
						
					// At most one stylist flag is sent, chosen by comparing the label with the
					// five tier strings.
					if (stylist_s.equals(actctx.getString(R.string.normal_stylist))){
						obj.put("pet_book_is_stylist", "1");
					}else if (stylist_s.equals(actctx.getString(R.string.service_senior_stylist))){
						obj.put("pet_book_is_senior_stylist", "1");
					}else if (stylist_s.equals(actctx.getString(R.string.service_senior_stylist_all))){
						obj.put("pet_book_is_senior_stylist_all", "1");
					}else if (stylist_s.equals(actctx.getString(R.string.service_top_stylist))){
						obj.put("pet_book_is_top_stylist", "1");
					}else if (stylist_s.equals(actctx.getString(R.string.service_top_stylist_all))){
						obj.put("pet_book_is_top_stylist_all", "1");
					}

					obj.put("pet_book_is_bathing", get_cb_is(R.id.bathing));
					obj.put("pet_book_is_trimming", get_cb_is(R.id.trimming));
					obj.put("pet_book_is_mud_stream_spa", get_cb_is(R.id.mud_stream_spa));					
					obj.put("pet_book_is_aroma_treatment",  get_cb_is(R.id.aroma_treatment));					
					obj.put("pet_book_is_medical_shampoo",  get_cb_is(R.id.medical_shampoo));					
					obj.put("pet_book_is_lafancy_base",  get_cb_is(R.id.lafancy_base));					
					obj.put("pet_book_is_deep_clean",  get_cb_is(R.id.deep_clean));					
					obj.put("pet_book_is_medical",  get_cb_is(R.id.medical));				
					obj.put("pet_book_is_nail_trimming",  get_cb_is(R.id.nail_trimming));				
					obj.put("pet_book_is_ear_cleansing",  get_cb_is(R.id.ear_cleansing));				
					obj.put("pet_book_is_paws_clipping",  get_cb_is(R.id.paws_clipping));				
					obj.put("pet_book_is_dematting",  get_cb_is(R.id.dematting));				
					obj.put("pet_book_is_facs_clip",  get_cb_is(R.id.facs_clip));				
					obj.put("pet_book_is_foot_clip",  get_cb_is(R.id.foot_clip));				
					obj.put("pet_book_is_nail_painting",  get_cb_is(R.id.nail_painting));				
					obj.put("pet_book_is_aroma_spa",  get_cb_is(R.id.aroma_spa));				
					obj.put("pet_book_is_color",  get_cb_is(R.id.color));
					// The date text is converted with DMY2YMD, while the time is taken from the
					// time view's tag rather than its text.
					obj.put("pet_book_book_dt", F.DMY2YMD(((TextView)view.findViewById(R.id.date)).getText().toString())+" "+view.findViewById(R.id.time).getTag().toString());
					
					String quotation_s= view.findViewById(R.id.quotation).getTag().toString();
					if(quotation_s!=null){
						obj.put("pet_book_quotation", quotation_s);
					}
					
					// "f" names the server function to run; the booking fields are wrapped in an
					// envelope of type "obj".
					obj.put("f", "pet_booking_save");
					
					json.put("type","obj");
					json.put("obj",obj);	
					
					F.l("api_path:"+V.api_path);
					return F.Post(V.api_path,json);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Loading is turned off in every case, including when validation stopped the post.
			main.loading(false);
			if(result!=null){
				try {
					JSONObject res=new JSONObject(result);					
					main.fresh_data(res);
					cf.fresh_message(res);					
					// The tab only switches when the reply has pass set to 1; otherwise the form
					// stays open, after cf.fresh_message has shown the reply's message.
					if(res.optInt("pass")==1){
						main.settab("Booking_list");
					}					
				} catch (JSONException e) {
					e.printStackTrace();
					F.e(result);
				}
			}
		}
	}
	
	/** The beauticians free at the last date and time picked: all of beauty_list before one is. */
	JSONObject beauty_free_list() throws JSONException {
		return new JSONObject(set.get("beauty_free_list", set.get("beauty_list", "{}")));
	}

	/**
	 * Asks for the beauticians free at the chosen date and time, keeps the reply under
	 * "beauty_free_list" (Booking_view reads the full "beauty_list") and rebuilds the beautician
	 * list for the selected breed.
	 */
	class beauty_sp_Task extends AsyncTask<Void, Integer, String>
	{
		String book_dt;
		protected void onPreExecute()
		{
			Object time_tag=view.findViewById(R.id.time).getTag();
			// With no time tag the timestamp is just the converted date followed by a space.
			book_dt=F.DMY2YMD(((TextView)view.findViewById(R.id.date)).getText().toString())+" "+(time_tag==null?"":time_tag.toString());
		}

		@Override
		protected String doInBackground(Void... params)
		{
			JSONObject data=new JSONObject();
			try {
				data.put("f", "beauty_list");
				data.put("pet_book_book_dt", book_dt);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return F.Post(V.api_path, F.to_post_json(data));
		}

		@Override
		protected void onPostExecute(String result)
		{
			// A failed request leaves only the on-duty beautician on offer.
			if(result==null){
				return;
			}
			try {
				// The reply replaces the stored free list, and the beautician spinner is rebuilt
				// for whichever breed is selected now.
				set.put("beauty_free_list", new JSONObject(result).toString());
				fresh_beauty_sp(F.spinner_to_id(breed_sp, new JSONObject(set.get("service_list", "{}")), "pet_service_breed_"+lperfix+"_name", "pet_service_id"));
			} catch (JSONException e) {
				e.printStackTrace();
				F.e(result);
			}
		}
	}
	
}
