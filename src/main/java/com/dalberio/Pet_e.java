/*
 * A pet-profile editing screen: a header of up to four pet heads, each tagged with a pet's JSON,
 * fills the form when tapped. Coded fields (sex, breed, food brand) are resolved to display names
 * through JSON lookup tables kept in Set, using the current language prefix. The next-shot date is
 * computed locally from the three shot fields. The human-equivalent age is fetched by posting age
 * and weight to the server on a background task. Both results are recomputed on load, on each
 * header tap, and, for the age, whenever weight or date of birth text changes.
 */
package com.dalberio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.DatePickerFragment;
import com.lib.F;
import com.lib.Image_Manager;
import com.lib.Set;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose views are all reached through rootView, so every helper here assumes onCreateView
 * has already run.
 */
@SuppressLint("ValidFragment")
public class Pet_e extends Fragment {

	String phpf="client_event_list";
	ImageView pet_camera;

	ArrayAdapter<String> breed_adapter;
	ArrayAdapter<String> brand_adapter;
	V globalVars;
	F f;
	CF cf;
	String app_sd_path;
	
	String client_id;
	/**
	 * Filled from the stored "now_pet_id" entry; now_pet_ids holds that same key string and is
	 * used only for logging.
	 */
	String now_pet_id=null;
	String now_pet_ids="now_pet_id";
	
	/**
	 * Set in onCreateView before pet_cal_shot_date or Human_Age_Task run; both read their fields
	 * through it.
	 */
	View rootView;
	JSONObject event_json;
	Main main;
	Image_Manager ImgM;
	
	Context actctx;
	Set set;
	Human_Age_Task ageTask;
	/**
	 * Language code spliced into lookup field names, e.g. a prefix of en selects "type_en_name".
	 */
	String lperfix;
	
	 /**
	  * Attached to the weight and date-of-birth fields. Every edit, including programmatic setText
	  * calls, starts a fresh age task without cancelling earlier ones, so the label shows
	  * whichever finishes last.
	  */
	 TextWatcher cal_human_age=new TextWatcher() {
    	 
         @Override
         public void afterTextChanged(Editable s) {
        	 ageTask=new Human_Age_Task();
        	 ageTask.execute();
         }
         @Override
         public void beforeTextChanged(CharSequence s,
                 int start, int count, int after){
         }
         @Override
         public void onTextChanged(CharSequence s,
        		    int start,    int before, int count){
         }
      };
      
      
      /**
       * Each shot field is converted by F.DMY2YMD and parsed as yyyy-MM-dd; empty fields stay at 0
       * in the array. Example: shots 01-02-2020, 15-05-2021 and empty give a maximum of 15-05-2021
       * and display 15-05-2024. A ParseException from any field aborts the whole method, leaving
       * next_shot unchanged.
       */
      public void pet_cal_shot_date(){

  		try {
  			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
  			Calendar cal=Calendar.getInstance();
  			
  			Long[] last_shot_l={0L,0L,0L};
  			String last_shot1 = F.DMY2YMD(((EditText) rootView.findViewById(R.id.shot1)).getText().toString());
  			if(!last_shot1.equals("")){
  				cal.setTime(sdf.parse(last_shot1));
  				last_shot_l[0]=cal.getTimeInMillis();
  			}
  			
  			String last_shot2 = F.DMY2YMD(((EditText) rootView.findViewById(R.id.shot2)).getText().toString());
  			if(!last_shot2.equals("")){
  				cal.setTime(sdf.parse(last_shot2));
  				last_shot_l[1]=cal.getTimeInMillis();
  			}
  			
  			String last_shot3 = F.DMY2YMD(((EditText) rootView.findViewById(R.id.shot3)).getText().toString());
  			if(!last_shot3.equals("")){
  				cal.setTime(sdf.parse(last_shot3));
  				last_shot_l[2]=cal.getTimeInMillis();
  			}
  			
  			// Starting at 0 means only dates after the epoch can win; with no dates set the
  			// maximum stays 0.
  			Long maxValue = 0L;
  			for (int i = 0; i < last_shot_l.length; i++)
  			{
  				if (last_shot_l[i] > maxValue)
  				{
  					maxValue = last_shot_l[i]; 
  				}
  			}
  			
  			String output="??";
  			int val_int=Math.round(maxValue);
  			// Nonzero only when at least one shot date was set, otherwise "??" is shown.
  			if(val_int!=0){
  				SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
  				// next shot is due three years after the latest one
  				cal.setTimeInMillis(maxValue);
  				cal.add(Calendar.YEAR, 3);
  				output= sdf2.format(cal.getTime());
  			}
  			
  			((TextView) rootView.findViewById(R.id.next_shot)).setText(output);
  		} catch (ParseException e) {
  			e.printStackTrace();
  		}
      }
      
		/**
		 * v is the tapped head, whose tag is the pet's JSON; view is the inflated layout. Missing
		 * keys come back from optString as empty strings, so absent fields clear their EditTexts.
		 */
		public void pet_e_header_click(View v,View view){
			view.findViewById(R.id.wrap_pet_tab).setVisibility(View.VISIBLE);
				JSONObject json = null;
				try {
					json = new JSONObject(v.getTag().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				F.l(json);
				((EditText) rootView.findViewById(R.id.et_name_of_dog)).setText(json.optString("pet_name"));
				((EditText) rootView.findViewById(R.id.weight)).setText(json.optString("pet_weight"));
				((EditText) rootView.findViewById(R.id.shoulder_height)).setText(json.optString("pet_shoulder_height"));
				((EditText) rootView.findViewById(R.id.chest)).setText(json.optString("pet_chest"));
				((EditText) rootView.findViewById(R.id.neck)).setText(json.optString("pet_neck"));
				((EditText) rootView.findViewById(R.id.body)).setText(json.optString("pet_body"));
				((EditText) rootView.findViewById(R.id.wish_list)).setText(json.optString("pet_wish_list"));
				
				((EditText) rootView.findViewById(R.id.et_dog_dob)).setText(json.optString("pet_dob_f"));

				((EditText) rootView.findViewById(R.id.shot1)).setText(json.optString("pet_1shot_dt_f"));
				((EditText) rootView.findViewById(R.id.shot2)).setText(json.optString("pet_2shot_dt_f"));
				((EditText) rootView.findViewById(R.id.shot3)).setText(json.optString("pet_3shot_dt_f"));
				((EditText) rootView.findViewById(R.id.rabies)).setText(json.optString("pet_rabies_dt_f"));
				((EditText) rootView.findViewById(R.id.deworming)).setText(json.optString("pet_deworming_dt_f"));
				((EditText) rootView.findViewById(R.id.heart_guard)).setText(json.optString("pet_heart_guard_dt_f"));
				((EditText) rootView.findViewById(R.id.flea_control)).setText(json.optString("pet_flea_control_dt_f"));

				((EditText) rootView.findViewById(R.id.pet_id)).setText(json.optString("pet_id"));
				
				// Ten checkboxes tagged promise_0 to promise_9; only the exact string "0"
				// unchecks, so a missing key leaves the box checked.
				for(int i=0;i<10;i++){
					CheckBox cb=(CheckBox) view.findViewWithTag("promise_"+i);
					if(json.optString("pet_promise"+i).equals("0"))
						cb.setChecked(false);
					else
						cb.setChecked(true);
				}
				
				{
					EditText sex_sp=(EditText) view.findViewById(R.id.sex);
			   		try {
			   			F.l("Setting: type_id"+", id="+json.optString("pet_sex_type"));
			   			// Finds the entry in the stored sex_type table whose type_id equals the
			   			// pet's code; no match clears the field. The breed and brand blocks below
			   			// follow the same pattern with their own tables and key names.
			   			JSONObject obj=F.get_obj_by_key_id(new JSONObject(set.get("sex_type", "{}")), "type_id",json.optString("pet_sex_type"));
			   			if(obj==null)
			   				sex_sp.setText("");
			   			else
			   				sex_sp.setText(obj.optString("type_"+lperfix+"_name"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				{
					EditText breed_sp=(EditText) view.findViewById(R.id.breed);
					JSONObject obj;
					try {
						obj = F.get_obj_by_key_id(new JSONObject(set.get("pet_kind", "{}")), "pet_kind_id",json.optString("pet_breed_type"));
						if(obj==null)
			   				breed_sp.setText("");
			   			else
			   				breed_sp.setText(obj.optString("pet_kind_"+lperfix+"_name"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
		   		
				{
					EditText brand_sp=(EditText) view.findViewById(R.id.brand_sp);
					JSONObject obj;
					try {
						obj = F.get_obj_by_key_id(new JSONObject(set.get("brand_list", "{}")), "brand_id",json.optString("pet_food_brand"));
			   			if(obj==null)
			   				brand_sp.setText("");
			   			else
			   				brand_sp.setText(obj.optString("brand_"+lperfix+"_name"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
		   		
				}
				
				// A relative photo path is joined to site_path with a slash; with no photo the
				// default camera drawable is shown.
				String ph_src=json.optString("pet_ph_src");
				if(!ph_src.equals("")){
				   	ImgM.SetImageFromUrl(view.findViewById(R.id.pet_camera),getString(R.string.site_path)+"/"+ph_src);
				}else{
					((ImageView) view.findViewById(R.id.pet_camera)).setImageResource(R.drawable.camera);
				}
				// Recomputed after the fields are filled, since the shot and age results depend on
				// the values just set.
				pet_cal_shot_date();
				ageTask=new Human_Age_Task();
				ageTask.execute();
			}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
   	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	  	 Bundle savedInstanceState) {
        // Helpers are created here, not in onCreate, so they exist before any code that uses
        // actctx, set or lperfix.
        actctx=getActivity();
		globalVars=new V(actctx);
		f=new F(actctx);
		cf=new CF(actctx);
		set =new Set(actctx);
		lperfix=set.getlanguage();
		
		
		// Null when no pet id has been stored.
		now_pet_id=set.get("now_pet_id", null);

		main=(Main) getActivity();

		app_sd_path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getString(R.string.sd_dir);
		
		// A malformed stored client JSON leaves client_id null and only logs the error.
		try {
			client_id=(new JSONObject(set.get("client","{}"))).optString("client_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		F.l("Client_id:"+client_id);
		
		ImgM = new Image_Manager(actctx);
		

        View view=inflater.inflate(R.layout.pet_e, container,false);
        pet_camera=(ImageView) view.findViewById(R.id.pet_camera);
		
		F.l(now_pet_ids+" ="+set.get(now_pet_ids, null));
		
		// Must be assigned before pet_cal_shot_date and the first Human_Age_Task below, which read
		// rootView.
		rootView=view;
		main.set_footer("Pet");
		// Header taps are routed to pet_e_header_click together with this inflated layout.
		main.setup_pet_header(view,new View.OnClickListener() {

			@Override
					public void onClick(View v){ 
				pet_e_header_click(v,view);
			}
			
			},false);

		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		    
		((Activity) actctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int wwidth = displaymetrics.widthPixels;
		
		// the four pet heads share a quarter of the screen width each
		View dog_head1=view.findViewById(R.id.dog_head1);
		// One LayoutParams object is shared by all four heads, so they keep the same size; on a
		// 1080-pixel-wide screen each becomes 270 by 270, and the wrapper is 270 high.
		ViewGroup.LayoutParams frame= dog_head1.getLayoutParams();
		frame.height=wwidth/4;
		frame.width=wwidth/4;
		dog_head1.setLayoutParams(frame);
		
		view.findViewById(R.id.dog_head2).setLayoutParams(frame);
		view.findViewById(R.id.dog_head3).setLayoutParams(frame);
		view.findViewById(R.id.dog_head4).setLayoutParams(frame);
		View wrap_dog_head=view.findViewById(R.id.wrap_dog_head);
		ViewGroup.LayoutParams frame2= wrap_dog_head.getLayoutParams();
		frame2.height=wwidth/4;
		wrap_dog_head.setLayoutParams(frame2);
		
		// The first computation runs before the watchers are attached, so it does not fire them.
		pet_cal_shot_date();
		ageTask=new Human_Age_Task();
		ageTask.execute();
		((TextView) view.findViewById(R.id.weight)).addTextChangedListener(cal_human_age);
		((TextView) view.findViewById(R.id.et_dog_dob)).addTextChangedListener(cal_human_age);
		
		// reselect the pet that was last being edited
		String now_pet_e_id=set.get("now_pet_e_id", "");
		// Each head's tag, if present, is parsed as JSON, and the head whose pet_id matches the
		// stored id is opened as if tapped. A malformed tag throws, skipping the heads after it.
		if(!now_pet_e_id.equals("")){
			JSONObject jo;
			try {
				View v=view.findViewById(R.id.dog_head1);
				if(v.getTag()!=null){	
					jo = new JSONObject(v.getTag().toString());
					if(jo!=null)
						if(jo.optString("pet_id").equals(now_pet_e_id))
							pet_e_header_click(v,view);
				}
				v=view.findViewById(R.id.dog_head2);
				if(v.getTag()!=null){	
					jo = new JSONObject(v.getTag().toString());
					if(jo!=null)
						if(jo.optString("pet_id").equals(now_pet_e_id))
							pet_e_header_click(v,view);
				}
				v=view.findViewById(R.id.dog_head3);
				if(v.getTag()!=null){	
					jo = new JSONObject(v.getTag().toString());
					if(jo!=null)
						if(jo.optString("pet_id").equals(now_pet_e_id))
							pet_e_header_click(v,view);
				}
				v=view.findViewById(R.id.dog_head4);
				if(v.getTag()!=null){	
					jo = new JSONObject(v.getTag().toString());
					if(jo!=null)
						if(jo.optString("pet_id").equals(now_pet_e_id))
							pet_e_header_click(v,view);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return view;
	}

	/**
	 * Opens a date picker bound to the tapped field, so the chosen date can be written back into
	 * that view.
	 */
	View.OnClickListener et_datepicker = new View.OnClickListener() {
	   	 @Override
	   	 public void onClick(View v) {
	           DialogFragment newFragment = new DatePickerFragment(v);
	           newFragment.show(getFragmentManager(), "datePicker");
	       }
	     };
	  
	     /**
	      * All view reads and the age arithmetic happen in the constructor on the calling thread;
	      * only the network post runs in doInBackground.
	      */
	     @SuppressLint("SimpleDateFormat") class Human_Age_Task extends AsyncTask<Void, Integer, String> {
	 
				String dobText = null;
				String pet_weight=null;
				int age=0;
				/**
				 * Sets the result label to "..." while the request is pending.
				 */
				Human_Age_Task(){
					dobText = ((EditText) rootView.findViewById(R.id.et_dog_dob)).getText().toString();
					pet_weight = ((EditText) rootView.findViewById(R.id.weight)).getText().toString();
					((TextView) rootView.findViewById(R.id.void14)).setText("...");
					
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
					Calendar dob=Calendar.getInstance();
					try {
						dob.setTime(sdf.parse(dobText));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Calendar today=Calendar.getInstance();
					
					// full years since the date of birth, counting the current year as well
					age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
					// Counts years by calendar year minus one when today's day of year is before
					// the birthday, then adds one back. Example: born 10-06-2020, today
					// 01-03-2024 gives 4, then day 61 < 162 gives 3, then 4. An unparsable date
					// leaves dob at today, so the age is 1.
					if ( today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR) ) {
					    age--;
					}
					age++;
				}
				@Override
				protected String doInBackground(Void... vo) {
					
					String Results;
					
					// No request is made when the date of birth is empty or the weight is empty or
					// "0"; "??" is shown instead.
					if(dobText.equals("")||pet_weight.equals("0")||pet_weight.equals("")){
						return "??";
					}
					
					try {
						JSONObject data = new JSONObject();
						data.put("f", "count_human_age");
						data.put("age", age);
						data.put("weight", pet_weight);

						// Posts the function name count_human_age with age and weight; the
						// server's reply text is shown unchanged.
						Results = F.Post(V.api_path, F.to_post_json(data));
					} catch (JSONException e) {
						e.printStackTrace();
						Results = "??";
					}
					return Results;
				}

		        /**
		         * Runs on the UI thread, so it can write the result into the void14 label.
		         */
		        @Override
		        protected void onPostExecute(String result) {
		       	 	((TextView) rootView.findViewById(R.id.void14)).setText(result);
		        }
	     }
	
}
