/*
 * Shows a pet form that creates or edits a pet record and saves it to a server. onCreateView fills
 * the sex, breed and food brand spinners from JSON stored in settings, wires date pickers and
 * camera and gallery buttons, and sizes the head images. Clicking a pet in the header passes that
 * item's JSON tag to pet_header_click, which fills every field. Two values are derived from the
 * form: the next shot date, computed locally, and a human age, fetched from the server in
 * Human_Age_Task. Saving posts the form in Insert_pet_Task; when the reply holds a pet_id, the
 * picture named by pet_camera's tag is posted by Upload_pet_image_Task and the Pet_e tab is
 * opened. rootView must be set before any of these run, since all of them read fields through it.
 */
package com.dalberio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lib.Custom_CameraActivity;
import com.lib.DatePickerFragment;
import com.lib.F;
import com.lib.Image_Manager;
import com.lib.Set;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is turned off for the whole fragment class.
 */
@SuppressLint("ValidFragment")
public class Pet extends Fragment {

	JSONObject event_json;
	String phpf = "client_event_list"; 
	String lperfix;
	String client_id;
	Image_Manager ImgM;
	ImageView pet_camera;
	String app_sd_path;
	ArrayAdapter<String> breed_adapter;
	ArrayAdapter<String> brand_adapter;
	Main main;
	/**
	 * Set in onCreateView. pet_cal_shot_date, Human_Age_Task and pet_header_click all look up form
	 * fields through it, so none of them may run before the view is created.
	 */
	View rootView;
	Context actctx;
	V globalVars;
	Set set; F f;
	String now_pet_id = null; 
    /**
     * Holds the settings key itself and is used only to log the stored value.
     */
    String now_pet_ids = "now_pet_id";
    CF cf;
    

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		actctx = getActivity();		
		globalVars = new V(actctx);
		f = new F(actctx);
		cf = new CF(actctx);
		set = new Set(actctx);
		lperfix = set.getlanguage();
		now_pet_id = set.get("now_pet_id", null);
		// The host activity must be Main, or this cast throws ClassCastException. set_footer,
		// setup_pet_header, loading, settab and the refresh calls all go through it.
		main = (Main) getActivity();
		// Base folder for pictures. onActivityResult appends /temp_pet.jpg, which is the same file
		// name the camera button passes as its path extra.
		app_sd_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.sd_dir);
	    try {
		    // The "{}" default makes a missing client entry parse to an empty object, which gives
		    // an empty client_id. If the stored text is not JSON, the exception is logged and
		    // client_id stays null.
		    client_id = new JSONObject(set.get("client", "{}")).optString("client_id");
	   } catch (JSONException e) {
		   e.printStackTrace();
	   }
	    
	   F.l("Client_id:" + client_id);
	   ImgM = new Image_Manager(actctx);
	    
	    
	   final View view = inflater.inflate(R.layout.pet, container, false);
	   pet_camera = (ImageView) view.findViewById(R.id.pet_camera);
	   F.l(now_pet_ids + " =" + set.get(now_pet_ids, null));

       	// Stored before any watcher or task is attached, because those read the form through
       	// rootView rather than through the local view.
       	rootView = view;
       	main.set_footer("Pet");
       	

       
       	// Each tap builds a new Insert_pet_Task, because an AsyncTask instance can be executed
       	// only once.
       	view.findViewById(R.id.save_pet_btn).setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
					new Insert_pet_Task(view).execute();                       
        		}});

        /* Setup Sex select */
        final Spinner sex_sp = (Spinner) view.findViewById(R.id.sex);
        // In each of the three adapters built here, index 0 is a placeholder label. The names from
        // settings follow it, in the order the JSONObject key iterator returns them.
        ArrayAdapter<String> sex_adapter = new ArrayAdapter<String>(actctx, android.R.layout.simple_spinner_item);
        sex_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sex_adapter.add(getString(R.string.sex));
        try {
        	JSONObject list = new JSONObject(set.get("sex_type", "{}")); 
			Iterator<String> iter = list.keys();
			while(iter.hasNext()){
			    String key = iter.next(); 
			    JSONObject cell = list.optJSONObject(key);
			    // The name field depends on the language prefix: with a prefix of en this reads
			    // type_en_name. A cell without that field adds an empty string.
			    sex_adapter.add(cell.optString("type_" + lperfix + "_name"));
			}
        } catch (JSONException e) {
			e.printStackTrace();
		}     
        sex_sp.setAdapter(sex_adapter);
		
        /* Setup Breed select */
        final Spinner breed_sp = (Spinner) view.findViewById(R.id.breed);
        breed_adapter = new ArrayAdapter<String>(actctx, android.R.layout.simple_spinner_item);
        breed_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        breed_adapter.add(getString(R.string.breed));
        
        try {
        	// Same pattern as the sex list, here reading pet_kind_<prefix>_name from the pet_kind
        	// entry. The brand list below reads brand_<prefix>_name from brand_list.
        	JSONObject list = new JSONObject(set.get("pet_kind", "{}")); 
			Iterator<String> iter = list.keys();
			while(iter.hasNext()){
			    String key = iter.next(); 
			    JSONObject cell = list.optJSONObject(key);
			    breed_adapter.add(cell.optString("pet_kind_" + lperfix + "_name"));
			}
        } catch (JSONException e) {
			e.printStackTrace();
		}
        
        breed_sp.setAdapter(breed_adapter);
       
        /* Setup Food brand select */
        final Spinner brand_sp = (Spinner) view.findViewById(R.id.brand_sp);
        brand_adapter = new ArrayAdapter<String>(actctx, android.R.layout.simple_spinner_item);
        brand_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        brand_adapter.add(getString(R.string.brand_of_bood));
        
        try {
        	JSONObject list = new JSONObject(set.get("brand_list", "{}")); 
			Iterator<String> iter = list.keys();
			while(iter.hasNext()){
			    String key = iter.next(); 
			    JSONObject cell = list.optJSONObject(key);
			    brand_adapter.add(cell.optString("brand_" + lperfix + "_name"));
			}
        } catch (JSONException e) {
			e.printStackTrace();
		}
        
        brand_sp.setAdapter(brand_adapter);
                
        /* Camera */
        view.findViewById(R.id.capture_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
	            Intent cameraIntent =  new Intent();
	            cameraIntent.setClass(actctx, Custom_CameraActivity.class);
	            F.l("temp_pet.jpg");
	            // Only the bare file name is passed. onActivityResult handles the result under
	            // request code 0, using app_sd_path plus this name.
	            cameraIntent.putExtra("path", "temp_pet.jpg");
	            startActivityForResult(cameraIntent, 0);
			}});
        
        /* Upload */
        view.findViewById(R.id.upload_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 1 marks a gallery pick; both request codes reach the same result
            // handler.
            startActivityForResult(Intent.createChooser(intent,"Select Picture"), 1);
			}});
        
        // DOB date picker 
        view.findViewById(R.id.et_dog_dob).setOnClickListener(et_datepicker);
        
        /* Health date Picker */
        ViewGroup health_wrap = (ViewGroup) view.findViewById(R.id.wrap_health);
        // The three shot fields get both the picker and the shot-date watcher. Rabies, heart
        // guard, deworming and flea control only get the picker, so they never change next_shot.
        health_wrap.findViewById(R.id.shot1).setOnClickListener(et_datepicker); 
        ((TextView) health_wrap.findViewById(R.id.shot1)).addTextChangedListener(cal_shot_date_watcher);        
        health_wrap.findViewById(R.id.shot2).setOnClickListener(et_datepicker); 
        ((TextView) health_wrap.findViewById(R.id.shot2)).addTextChangedListener(cal_shot_date_watcher);
        health_wrap.findViewById(R.id.shot3).setOnClickListener(et_datepicker); 
        ((TextView) health_wrap.findViewById(R.id.shot3)).addTextChangedListener(cal_shot_date_watcher);
        health_wrap.findViewById(R.id.rabies).setOnClickListener(et_datepicker);
        health_wrap.findViewById(R.id.heart_guard).setOnClickListener(et_datepicker);
        health_wrap.findViewById(R.id.deworming).setOnClickListener(et_datepicker);
        health_wrap.findViewById(R.id.flea_control).setOnClickListener(et_datepicker);
        
		/* Bind all the pet info with header */
        main.setup_pet_header(view, new OnClickListener() { public void onClick(View v) { pet_header_click(v,view); }}, false);
        
        /* Age & weight watch human age*/
        humanAgeTask = new Human_Age_Task();
        // Runs once with the form's initial text, so the human age field is filled, or shows ??,
        // before any edit.
        humanAgeTask.execute();
       ((TextView) view.findViewById(R.id.weight)).addTextChangedListener(cal_human_age);	       
       ((TextView) view.findViewById(R.id.et_dog_dob)).addTextChangedListener(cal_human_age);       
       
       
       /* Scale pet image */
       DisplayMetrics displaymetrics = new DisplayMetrics();
       ((Activity) actctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
       int wwidth = displaymetrics.widthPixels;
       View dog_head1 = view.findViewById(R.id.dog_head1);
       LayoutParams frame = dog_head1.getLayoutParams();
       // Each head becomes a square with a side of a quarter of the screen width, e.g. 270 px on a
       // 1080 px wide screen. All four heads share this one LayoutParams instance, so a later
       // change to frame resizes all of them.
       frame.height = wwidth/4;
       frame.width = wwidth/4;
       dog_head1.setLayoutParams(frame);
       view.findViewById(R.id.dog_head2).setLayoutParams(frame);
       view.findViewById(R.id.dog_head3).setLayoutParams(frame); 
       view.findViewById(R.id.dog_head4).setLayoutParams(frame);
       
       View wrap_dog_head = view.findViewById(R.id.wrap_dog_head);
       LayoutParams frame2 = wrap_dog_head.getLayoutParams();
       // Only the wrapper's height is set, to match the head size; its width keeps the layout
       // value.
       frame2.height = wwidth/4;
       wrap_dog_head.setLayoutParams(frame2);
       
       /* run calculation for vaccine date */
       pet_cal_shot_date();
       
	return view;
	
}

	/* Calculate next shot date: newest shot date plus three years */
    public void pet_cal_shot_date(){
        try {
             
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            // One slot per shot field. A slot left at 0 means the field was empty, and it can
            // never be picked as newest.
            Long[] last_shot_l = {0L,0L,0L};
            
            /* First shot date */
            String last_shot1 = F.DMY2YMD(((EditText) rootView.findViewById(R.id.shot1)).getText().toString());
            // Each field's text goes through F.DMY2YMD and is then parsed as yyyy-MM-dd. A text
            // that fails to parse throws ParseException, which ends the whole method and leaves
            // next_shot unchanged.
            if (!last_shot1.equals("")) {
            	cal.setTime(sdf.parse(last_shot1));
            	last_shot_l[0] = cal.getTimeInMillis();
            }
            
            /* Second shot date */
            String last_shot2 = F.DMY2YMD(((EditText) rootView.findViewById(R.id.shot2)).getText().toString());
            if (!last_shot2.equals("")) {
            	cal.setTime(sdf.parse(last_shot2));
            	last_shot_l[1] = cal.getTimeInMillis();
            }
            
            /* Third shot date */
            String last_shot3 = F.DMY2YMD(((EditText) rootView.findViewById(R.id.shot3)).getText().toString());
            if (!last_shot3.equals("")) {
            	cal.setTime(sdf.parse(last_shot3));
            	last_shot_l[2] = cal.getTimeInMillis();
            }
            
            // Find newest
            Long maxValue = 0L;
            // Example: if the fields give 2020-02-01, 2021-06-15 and nothing, the 2021 time is the
            // largest and the output is 15-06-2024. Times before 1970 are negative and never beat
            // the starting 0.
            for (int i = 0; i < last_shot_l.length; i++) {
                if (last_shot_l[i] > maxValue) {
                    maxValue = last_shot_l[i];
                }
            }
                        
            String output = "";
           	int val_int = Math.round(maxValue);
            // val_int is zero only when maxValue stayed 0, that is, when no field gave a date
            // after 1970.
            if (val_int == 0){
            	output = "??";
            } else {
            	SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
            	cal.setTimeInMillis(maxValue);
            	// Calendar.add keeps the date valid, so 2020-02-29 plus three years becomes
            	// 2023-02-28.
            	cal.add(Calendar.YEAR,3);
        		output = sdf2.format(cal.getTime());
            }
            
            ((TextView) rootView.findViewById(R.id.next_shot)).setText(output);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
	
    /**
     * Attached only to the three shot fields. Any text change there, whether typed or set from
     * code, recalculates next_shot.
     */
    TextWatcher cal_shot_date_watcher = new TextWatcher(){
        public void afterTextChanged(Editable s) {
        	pet_cal_shot_date();
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after){ }
        public void onTextChanged(CharSequence s, int start, int before, int count){ }           
    	};        
    	
    /**
     * Attached to weight and date of birth. Each change starts a fresh task, because an executed
     * AsyncTask cannot run again, and humanAgeTask then points to the newest task.
     */
    TextWatcher cal_human_age = new TextWatcher(){
        public void afterTextChanged(Editable s) {
        	humanAgeTask = new Human_Age_Task();
        	humanAgeTask.execute();
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after){ }
        public void onTextChanged(CharSequence s, int start, int before, int count){ }           
    	};
    	
    /**
     * Shared by the birth date field and all seven health date fields; the clicked view is handed
     * to the picker fragment.
     */
    OnClickListener et_datepicker  = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogFragment newFragment = new DatePickerFragment(v);
			newFragment.show(getFragmentManager(), "datePicker");			
		}};
		
		
	public void pet_header_click(View v, View view){
		
        // When the stored flag is 1, the pet id from the tag is saved as now_pet_e_id and the
        // Pet_e tab is requested. The method then still goes on to fill this form.
        if (set.get("now_pet_from_home","").equals("1")) {
        	// Switch to E page
        	try {
				JSONObject jo = new JSONObject(v.getTag().toString());
				set.put("now_pet_e_id",jo.optString("pet_id"));
	        	main.settab("Pet_e"); 
        	} catch (JSONException e) {
				e.printStackTrace();
        	}
        }
        
        // The tab area is made visible before the form is filled from the tag's JSON.
        view.findViewById(R.id.wrap_pet_tab).setVisibility(View.VISIBLE);
        JSONObject json = null;
		try {
			json = new JSONObject(v.getTag().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
                      
        /* Bulk assign pet info */ 	
    	((EditText) rootView.findViewById(R.id.et_name_of_dog)).setText(json.optString("pet_name"));
    	((EditText) rootView.findViewById(R.id.weight)).setText(json.optString("pet_weight"));
    	((EditText) rootView.findViewById(R.id.shoulder_height)).setText(json.optString("pet_shoulder_height"));
    	((EditText) rootView.findViewById(R.id.chest)).setText( json.optString("pet_chest"));
    	((EditText) rootView.findViewById(R.id.neck)).setText( json.optString("pet_neck"));
    	((EditText) rootView.findViewById(R.id.body)).setText( json.optString("pet_body"));
    	((EditText) rootView.findViewById(R.id.wish_list)).setText( json.optString("pet_wish_list"));
    
    	// date Time 
    	((EditText) rootView.findViewById(R.id.et_dog_dob)).setText( json.optString("pet_dob_f"));
    	((EditText) rootView.findViewById(R.id.shot1)).setText( json.optString("pet_1shot_dt_f"));
    	((EditText) rootView.findViewById(R.id.shot2)).setText( json.optString("pet_2shot_dt_f"));
    	((EditText) rootView.findViewById(R.id.shot3)).setText( json.optString("pet_3shot_dt_f"));
    	((EditText) rootView.findViewById(R.id.rabies)).setText( json.optString("pet_rabies_dt_f"));	            	
    	((EditText) rootView.findViewById(R.id.deworming)).setText( json.optString("pet_deworming_dt_f"));	            	            	
    	((EditText) rootView.findViewById(R.id.heart_guard)).setText( json.optString("pet_heart_guard_dt_f"));	            	
    	((EditText) rootView.findViewById(R.id.flea_control)).setText( json.optString("pet_flea_control_dt_f"));
    	((EditText) rootView.findViewById(R.id.pet_id)).setText( json.optString("pet_id"));
    
    	/* Breed select */
         final Spinner breed_sp = (Spinner) view.findViewById(R.id.breed);
         // id_to_spinner gets the same list, display-name key and id key that filled this spinner
         // in onCreateView and that spinner_to_id uses on save. These three places must stay in
         // step.
         try {
         	JSONObject list = new JSONObject(set.get("pet_kind", "{}"));
 			F.id_to_spinner(breed_sp, list, "pet_kind_" + lperfix + "_name", json.optString("pet_breed_type"), "pet_kind_id");
         } catch (JSONException e) {
 			e.printStackTrace();
 		}
         
         /* Food brand select */
         final Spinner brand_sp = (Spinner) view.findViewById(R.id.brand_sp);     
         try {
          	JSONObject list = new JSONObject(set.get("brand_list", "{}"));
  			F.id_to_spinner(brand_sp, list, "brand_" + lperfix + "_name", json.optString("pet_food_brand"), "brand_id");
         } catch (JSONException e) {
  			e.printStackTrace();
  		}
        
         /* Sex select */
         final Spinner sex_sp = (Spinner) view.findViewById(R.id.sex);
         try {
          	JSONObject list = new JSONObject(set.get("sex_type", "{}"));
  			F.id_to_spinner(sex_sp, list, "type_" + lperfix + "_name", json.optString("pet_sex_type"), "type_id");
         } catch (JSONException e) {
  			e.printStackTrace();
  		}
         
         
         /* Load pic */       
         String ph_src = json.optString("pet_ph_src");
         // A non-empty path is loaded from site_path plus a slash and the relative path; otherwise
         // the camera drawable is shown.
         if (!ph_src.equals("")){ 
         	ImgM.SetImageFromUrl(view.findViewById(R.id.pet_camera), getString(R.string.site_path) + "/" + ph_src);
         } else {
         	((ImageView) view.findViewById(R.id.pet_camera)).setImageResource(R.drawable.camera);
         }
    	 

         // Tags promise_0 to promise_9 are looked up across the whole form. Only the exact string
         // 0 unchecks a box, so a missing key, which optString returns as empty, checks it.
         for (int i = 0; i < 10; i++) {
        	 CheckBox cb = (CheckBox) view.findViewWithTag("promise_" + i);
        	 if (json.optString("pet_promise" + i).equals("0")) cb.setChecked(false); else cb.setChecked(true);
         }
         
         // Calculate human age 	
         humanAgeTask = new Human_Age_Task();
         // The setText calls above have already fired the watchers on weight and date of birth, so
         // this starts one more age task after those.
         humanAgeTask.execute();
	}

	// Human age calculate task 
    Human_Age_Task humanAgeTask;
	@SuppressLint("SimpleDateFormat")
	class Human_Age_Task extends AsyncTask<Void, Integer, String>{
		String dob_s = null;
		String pet_weight = null;
		int age = 0;
		/**
		 * The constructor runs on the thread that creates the task, which is the UI thread for
		 * every caller here. Reading the fields, showing the placeholder and working out the age
		 * all happen there, before execute.
		 */
		Human_Age_Task(){
			dob_s = ((EditText) rootView.findViewById(R.id.et_dog_dob)).getText().toString();
			pet_weight = ((EditText) rootView.findViewById(R.id.weight)).getText().toString();
			
            // Initial value UI execute 
        	((TextView) rootView.findViewById(R.id.void14)).setText("...");
            
            // Cal age of pet
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
    		Calendar dob = Calendar.getInstance();
    		// A text that fails to parse is logged, and dob keeps the current time.
    		try { dob.setTime(sdf.parse(dob_s)); } catch (ParseException e) { e.printStackTrace();}
    		Calendar today = Calendar.getInstance();
    		age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
    		// Age is the year difference, minus one when today's day of year is before the
    		// birth day, then plus one. Born on day 100 of 2020: on day 50 of 2024 this gives 4,
    		// on day 100 or 150 it gives 5. If the date fails to parse, dob stays today and the
    		// result is 1.
    		if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) age--;
    		age++;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String s = null;
			// No request is made when the birth date is empty or the weight is empty or exactly 0.
			// A weight such as 0.0 is still sent.
			if ( ( dob_s.equals("") || pet_weight.equals("0") || pet_weight.equals("") ) ) {
				s = "??";
			} else {
		           
				JSONObject data;
				try {
				  data = new JSONObject();
				  // The request carries the age from the constructor and the weight exactly as
				  // typed. The server's reply text is shown as it is.
				  data.put("f","count_human_age");		      
				  data.put("age", age);		
				  data.put("weight", pet_weight);		      
				  s = F.Post(V.api_path, F.to_post_json(data));
				 } catch (JSONException e) {
					e.printStackTrace();
					s = "??";
				 } 
			}
			return s;
		}
		     
		 /**
		  * Runs on the UI thread and replaces the "..." placeholder with the reply or ??.
		  */
		 @Override
		 protected void onPostExecute(String result) {
             ((TextView) rootView.findViewById(R.id.void14)).setText(result);
		 }		             
	}	   
    
   /* Where Data insert */
	class Insert_pet_Task extends AsyncTask<Void, Integer, String>{
   	   
		/**
		 * The form view passed in at the tap; every field is read from it in doInBackground.
		 */
		View petFormView;
   		Insert_pet_Task(View view) {
   			petFormView = view;
   		}   		
    	String camera_tag; 
    	@Override
       protected void onPreExecute() {
         super.onPreExecute();
         // Paired with loading(false), which onPostExecute calls before its null check, so the
         // indicator is cleared on every finished run.
         main.loading(true);
        }
           		
   		@Override
   		protected String doInBackground(Void... params) {
   			F.l("Insert_pet_Task .......");
				
				try {
					JSONObject data = new JSONObject();
					data.put("pet_name", ((EditText) petFormView.findViewById(R.id.et_name_of_dog)).getText());
					data.put("pet_weight", ((EditText) petFormView.findViewById(R.id.weight)).getText());
					data.put("pet_shoulder_height", ((EditText) petFormView.findViewById(R.id.shoulder_height)).getText());
					data.put("pet_chest", ((EditText) petFormView.findViewById(R.id.chest)).getText());
					data.put("pet_neck", ((EditText) petFormView.findViewById(R.id.neck)).getText());
					data.put("pet_body", ((EditText) petFormView.findViewById(R.id.body)).getText());
					data.put("pet_id", ((EditText) petFormView.findViewById(R.id.pet_id)).getText());
					
					data.put("pet_wish_list", ((EditText) petFormView.findViewById(R.id.wish_list)).getText());
					
					// Dates
					data.put("pet_dob", F.DMY2YMD(((EditText) petFormView.findViewById(R.id.et_dog_dob)).getText().toString()));
					data.put("pet_1shot_dt", F.DMY2YMD(((EditText) petFormView.findViewById(R.id.shot1)).getText().toString()));
					data.put("pet_2shot_dt", F.DMY2YMD(((EditText) petFormView.findViewById(R.id.shot2)).getText().toString()));
					data.put("pet_3shot_dt", F.DMY2YMD(((EditText) petFormView.findViewById(R.id.shot3)).getText().toString()));
					data.put("pet_rabies_dt", F.DMY2YMD(((EditText) petFormView.findViewById(R.id.rabies)).getText().toString()));
					data.put("pet_deworming_dt", F.DMY2YMD(((EditText) petFormView.findViewById(R.id.deworming)).getText().toString()));
					data.put("pet_heart_guard_dt", F.DMY2YMD(((EditText) petFormView.findViewById(R.id.heart_guard)).getText().toString()));
					data.put("pet_flea_control_dt", F.DMY2YMD(((EditText) petFormView.findViewById(R.id.flea_control)).getText().toString()));
					
					/* Promise check box */
					ViewGroup promise_wrap = (ViewGroup) petFormView.findViewById(R.id.promise_list);
					// Unlike pet_header_click, the promise boxes are searched only inside
					// promise_list. Each is sent as pet_promise0 to pet_promise9.
					for (int i = 0; i < 10; i++) {
						View promise = promise_wrap.findViewWithTag("promise_" + i);
						data.put("pet_promise"+i, F.gval(promise, ""));
					}
					
					/* Spinner get by text way */
					final Spinner breed_sp = (Spinner) petFormView.findViewById(R.id.breed);
					JSONObject pet_kind = new JSONObject(set.get("pet_kind", "{}"));
					// The list and keys here must match the spinner fill in onCreateView and
					// id_to_spinner in pet_header_click.
					data.put("pet_breed_type", F.spinner_to_id(breed_sp, pet_kind, "pet_kind_" + lperfix + "_name", "pet_kind_id"));
					
					final Spinner brand_sp = (Spinner) petFormView.findViewById(R.id.brand_sp);
					JSONObject brand_list = new JSONObject(set.get("brand_list", "{}"));
					data.put("pet_food_brand", F.spinner_to_id(brand_sp, brand_list, "brand_" + lperfix + "_name", "brand_id"));
					
			       final Spinner sex_sp = (Spinner) petFormView.findViewById(R.id.sex);
					JSONObject sex_type = new JSONObject(set.get("sex_type", "{}"));
				   data.put("pet_sex_type", F.spinner_to_id(sex_sp, sex_type, "type_" + lperfix + "_name", "type_id"));

					// The action key is added last. The image upload uses the same pet_save
					// action, carrying only pet_id and the picture.
					data.put("f","pet_save");		      
					return F.Post(V.api_path, F.to_post_json(data));
							
				} catch (JSONException e) {
					e.printStackTrace();
				} 
					
              	// Reached only after a JSONException, which makes onPostExecute return early.
              	return null;
   		}
     		             
        @Override
    	protected void onPostExecute(String result) {
    		main.loading(false);
    		// A failed request leaves the form as it is.
    		if (result == null) return;
    		try {
           		JSONObject res = new JSONObject(result);
           		// Both main calls receive the parsed reply before the pet_id check, so messages
           		// and data refresh even when no id comes back.
           		main.fresh_message(res);
           		main.fresh_data(res);
               
        		// Insert pet image
               String pet_id = res.optString("pet_id");
               F.l("Insert_pet_Task_finished pet_id =" + pet_id + " result:" + result );
               if (!pet_id.equals("")) {                                 	
               	F.l("camera_tag" + this.camera_tag);
                   // The picture path is read from the image view's tag. Without a tag no upload
                   // starts, but the ids are still stored and the tab still switches.
                   Object camera_tag = pet_camera.getTag();
                   if (camera_tag != null) {
			       	    new Upload_pet_image_Task(pet_id, camera_tag.toString()).execute();
                   }
               	
	               // Both keys get the new id before the Pet_e tab is requested.
	               set.put("now_pet_e_id", pet_id);
	               set.put("now_pet_id", pet_id);
	            	// Switch tab to Pet_E
	            	main.settab("Pet_e"); 
               }               
    		} catch (JSONException e) { e.printStackTrace(); F.e(result); }
    	}
   }
    
   /* Image upload Task */
   class Upload_pet_image_Task extends AsyncTask<Void, Integer, String>{
   	   
   		String pet_id = null;
   		String camera_tag = null;  		
   		/**
   		 * The constructor runs where the task is created, in Insert_pet_Task.onPostExecute on the
   		 * UI thread, so main.t is called with the uploading text right away.
   		 */
   		Upload_pet_image_Task(String pet_id, String camera_tag){
   			this.pet_id = pet_id; this.camera_tag = camera_tag;
   		    main.t(actctx.getString(R.string.dog_image_uploading));
  		}
   		
   		@Override
   		protected String doInBackground(Void... params) {
   			F.l("Upload_pet_image_Task .......pet_id=" + pet_id);
			JSONObject data = new JSONObject();
			File file = new File(camera_tag);
			F.l("image_size:" +  file.getTotalSpace());
		    // The file at the tag path is decoded to a Bitmap and passed to F.encodeTobase64. The
		    // result is sent as pet_profile_img64 together with the pet id.
		    Bitmap pet_camera_bitmap = BitmapFactory.decodeFile(camera_tag);
			String pet_camera_64 = F.encodeTobase64(pet_camera_bitmap);
			try {
				data.put("f", "pet_save");
				data.put("pet_id", pet_id);
				data.put("pet_profile_img64", pet_camera_64);
				return F.Post(V.api_path, F.to_post_json(data));
			} catch (JSONException e) {
				e.printStackTrace();
			} 
   			return null;
   		}
     		             
        @Override
    	protected void onPostExecute(String result) {
        	// A null reply ends here, and the uploaded text is never shown.
        	if (result == null) return;
        	try {
           		JSONObject res = new JSONObject(result);
           		// fresh_data gets the reply before the uploaded text is shown; a reply that is not
           		// JSON skips both.
           		main.fresh_data(res);
           		
              	main.t(actctx.getString(R.string.dog_image_uploaded));
    		} catch (JSONException e) { e.printStackTrace(); }
    	}
   }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled. Request codes 0 (camera) and 1 (gallery) both go to
		// f.photo_result, with the temp file path and the image view to update.
		if (resultCode == Activity.RESULT_OK) {
			f.photo_result(requestCode, data, app_sd_path + "/temp_pet.jpg", pet_camera);
		}
	}
}
