/*
 * Runs the pet diary add and edit form. onCreateView only builds helpers and inflates the layout;
 * on every resume, onResume looks up the fields, fills them from stored JSON and re-wires the
 * click listeners. The stored now_diary_id chooses the mode: "new", which is also the default,
 * starts an entry dated today, and any other id is looked up in diary_list. Saving runs
 * UpdateDiaryTask, which posts the text fields as a "diary_save" request. If the reply holds a
 * "res" object and the camera view has a tag, UploadDiaryImageTask then posts the image as a
 * second "diary_save" for the id in the reply.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.Custom_CameraActivity;
import com.lib.DatePickerFragment;
import com.lib.F;
import com.lib.Image_Manager;
import com.lib.Set;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Diary extends Fragment{
	Context actctx;
	Set set;
	F f;
	CF cf;
	String app_sd_path;
	Main main;
	View view;
	EditText pet_diary_title;
	EditText pet_diary_content;
	TextView pet_diary_name;
	/**
	 * Assigned in onResume, not onCreateView; onActivityResult and UpdateDiaryTask read it, so
	 * both depend on onResume having run first.
	 */
	ImageView pet_diary_camera;
	EditText date_tv;
	JSONObject event_json;
	String phpf="client_diary_list";
	String now_diary_id = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		main = (Main) getActivity();
		actctx = getActivity();
		cf = new CF( actctx );
		set = new Set(actctx);
		now_diary_id = set.get( "now_diary_id", null );
		// Base folder for the temp_diary.jpg capture, computed once here and reused by
		// onActivityResult.
		app_sd_path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+actctx.getString( R.string.sd_dir );
		
		view = inflater.inflate(R.layout.diary, container, false);
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		F.l( "aaaaaaaaaaaaaaa" );
		super.onAttach(activity);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		F.l( "aaaaaaaaaaaaaaa" );
		super.onViewStateRestored(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		F.l( "aaaaaaaaaaaaaaa" );
		super.onStart();
	}
	
	@Override
	public void onResume() {
		pet_diary_camera = (ImageView)view.findViewById( R.id.diary_camera );
		pet_diary_name  = ( TextView )view.findViewById( R.id.pet_name );
		pet_diary_content = (EditText)view.findViewById(R.id.content);
		pet_diary_title = (EditText)view.findViewById(R.id.title);
		date_tv = ((EditText)view.findViewById(R.id.date));
		
		// This read uses "new" as the default, so a missing id selects add mode.
		String id = set.get( "now_diary_id", "new" );
		F.l( "now_diary_id =" + id );
		
		F.l( "diary=" + set.get( phpf, "{}" ));
	      if( id.equals( "new" ) ){
	    	  // The date is filled only while the field is empty, so a date the user already
	    	  // picked is kept across resumes.
	    	  if( date_tv.getText().length() < 1 ){
	    		  Calendar calendar = Calendar.getInstance();
	    		  // The pattern gives a two-digit day and month and a four-digit year joined by
	    		  // hyphens; the save passes this field's text to F.DMY2YMD.
	    		  SimpleDateFormat dateFormat = new SimpleDateFormat( "dd-MM-yyyy" );
	    		  date_tv.setText( dateFormat.format( calendar.getTime() ) );
	    		  // In add mode, title and content are cleared with that first fill, so text typed
	    		  // before a trip to the camera or the gallery survives the resume after it.
	    		  pet_diary_title.setText("");
	    		  pet_diary_content.setText("");
	    	  }
	    	  String pet_id = set.get( "now_diary_pet_id", "" );
				try {
					// The pet is found in pet_list by matching pet_id to now_diary_pet_id; with no
					// match, the name view and its tag keep their current values.
					JSONObject pet = F.get_obj_by_key_id( new JSONObject( set.get( "pet_list", "" ) ), "pet_id", pet_id );
					if( pet != null ){
						F.l( "diary_pet_json:" + pet );
						pet_diary_name.setText( pet.optString( "pet_name" ).trim() );
						// The tag keeps the pet id next to the shown name, but the save reads
						// now_diary_pet_id from set instead.
						pet_diary_name.setTag( pet.optString( "pet_id" ) );
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	      }else{
	    	  String pet_id = set.get( "now_diary_pet_id", "" );
				try {
					JSONObject pet = F.get_obj_by_key_id( new JSONObject( set.get( "pet_list", "" ) ), "pet_id", pet_id );
					if( pet != null ){
						F.l( "pet_name=" + pet.optString( "pet_name" ).trim() );
						pet_diary_name.setText( pet.optString( "pet_name" ).trim() );
						pet_diary_name.setTag( pet.optString( "pet_id" ) );
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

	    	  String diary_id = set.get( "now_diary_id", "" );
	    	  try {
	    		  // In edit mode the entry is matched on pet_diary_id against the stored id, and
	    		  // each resume sets the date, title and content again from it.
	    		  JSONObject diary = F.get_obj_by_key_id( new JSONObject( set.get( "diary_list", "{}" ) ), "pet_diary_id", diary_id );
	    		  F.l( "diary_json:" + diary );
	    		  // An id that the list no longer holds leaves the form as it is.
	    		  if( diary != null ){
	    			  date_tv.setText( diary.optString( "pet_diary_dt_f" ) );
	    			  F.l( "diary_name=" + diary.optString( "pet_diary_name" ) );
	    			  F.l( "pet_diary_des=" + diary.optString( "pet_diary_des" ) );
	    			  pet_diary_title.setText(diary.optString( "pet_diary_name" ));
	    			  pet_diary_content.setText(diary.optString( "pet_diary_des" ));
	    			  Image_Manager ImgM = new Image_Manager(actctx);
							String ph_src = diary.optString("pet_diary_ph_src");
							F.l( "ph_src,"+ph_src);
							if(!ph_src.equals("")){
								// A stored path is joined to site_path with "/"; an empty one
								// falls back to the camera drawable.
								ImgM.SetImageFromUrl_small( pet_diary_camera,getString( R.string.site_path)+"/"+ph_src );
							}else{
								pet_diary_camera.setImageResource(R.drawable.camera);
							}
	    		  }
	    	  } catch (JSONException e) {
	    		  e.printStackTrace();
	    	  }
	      }
		
		// Listeners are set on every resume; setOnClickListener replaces the earlier listener, so
		// a tap still fires only once.
		date_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment newFragment = new DatePickerFragment(v);
				newFragment.show(getFragmentManager(), "datePicker");
			}
		});
		pet_diary_camera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent();
				cameraIntent.setClass(actctx, Custom_CameraActivity.class);
				F.l( "temp_diary.jpg" );
				cameraIntent.putExtra( "path", "temp_diary.jpg" );
				// Request code 0 is the camera and 1, below, the gallery; onActivityResult
				// forwards either code to photo_result with the same temp_diary.jpg path.
				startActivityForResult(cameraIntent, 0);
			}
		});
		
		view.findViewById( R.id.upload ).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				Intent intent = new Intent();
				intent.setType( "image/*" );
				intent.setAction( Intent.ACTION_GET_CONTENT );
				startActivityForResult( Intent.createChooser( intent, "Select Picture" ), 1 );
			}
		});

		view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task per tap, since an AsyncTask instance can execute only once.
				new UpdateDiaryTask().execute();
			}
		});
		
		super.onResume();
	}	

	class UpdateDiaryTask extends AsyncTask<Void, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			main.loading(true);
		}
		
		@Override
		protected String doInBackground(Void... unused) {
			F.l( "Update_Diary......." );
			
			try {
				JSONObject json = new JSONObject();
				JSONObject data = new JSONObject();
				// a new diary has no numeric id, so pet_diary_id is left out
				try{
					data.put( "pet_diary_id", Integer.parseInt( set.get( "now_diary_id", "error" ) ) );
				}catch(Exception e){}
				// The pet id comes from set, not from the tag on the name view.
				data.put( "pet_diary_pet_id", set.get( "now_diary_pet_id", null ) );
				data.put( "pet_diary_des", ( ( EditText )view.findViewById( R.id.content ) ).getText() );
				data.put( "pet_diary_name", ( ( EditText )view.findViewById( R.id.title ) ).getText() );
				data.put( "pet_diary_dt", F.DMY2YMD( ( ( EditText )view.findViewById( R.id.date ) ).getText().toString() ) );
				data.put( "f", "diary_save" );
				json.put( "type", "obj" );
				json.put( "obj", data );
				
				F.l( "api_path:" + V.api_path );
				// Only the text fields go in this request; the image follows in a separate request
				// once this reply is in.
				return F.Post( V.api_path, json );
			}catch(JSONException e){
				e.printStackTrace();
				F.l( "error and return null" );
			}
			return null;
		}
		
		protected void onPostExecute(String result) {
			main.loading(false);
			// A failed request leaves the user on this screen.
			if( result == null ){
				return;
			}
			try {
				JSONObject res = new JSONObject(result);
				main.fresh_data(res);
				cf.fresh_message(res);
				// A reply without a nested "res" object leaves the user on the form, after
				// fresh_data and fresh_message have already received it.
				JSONObject cres = res.optJSONObject( "res" );
				if(cres != null){
					Object pet_camera_tag = pet_diary_camera.getTag();
					if( pet_camera_tag != null ){
						// The upload takes the top-level "id" of the reply, not a field inside
						// "res".
						new UploadDiaryImageTask( pet_camera_tag.toString(), res.optString( "id" ) ).execute();
					}
					
					// The tab switch follows straight after the upload starts, without waiting for
					// it; the upload task reaches main and actctx through this fragment.
					main.settab("Diary_list");
					main.setheader("main");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				F.e(result);
			}
		}
	}
	
	class UploadDiaryImageTask extends AsyncTask<Void, Integer, String> {
	      String pet_diary_id = null;
	      String camera_tag = null;
	      
	      UploadDiaryImageTask(String camera_tag, String diary_id ){
	    	  super();
	    	  this.pet_diary_id = diary_id;
	    	  this.camera_tag = camera_tag;
	    	  // The constructor runs on the thread that creates the task, which here is
	    	  // onPostExecute on the main thread, so main.t is called before the upload begins.
	    	  main.t( actctx.getString( R.string.diary_image_uploding ) );
	      }
	      
		  protected String doInBackground(Void ... args){
			  F.l( "UploadDiaryImageTask .......pet_diary_id=" + pet_diary_id );
			  JSONObject data = new JSONObject();
			  File file = new File( camera_tag );
			  F.l( "image_size:"+file.getTotalSpace() );
			  // The image is read back from the path held in the camera view's tag and encoded off
			  // the main thread.
			  Bitmap pet_diary_camera_bitmap = BitmapFactory.decodeFile( camera_tag );
			  String pet_diary_camera_64 = F.encodeTobase64( pet_diary_camera_bitmap );
			  
			  String response = null;
			  try {
				data.put( "f", "diary_save" );
				// Unlike UpdateDiaryTask, the envelope here comes from F.to_post_json, and
				// pet_diary_id is the reply's id as a string.
				data.put( "pet_diary_id", pet_diary_id );
				data.put( "diary_profile_img64", pet_diary_camera_64 );
				response = F.Post( V.api_path, F.to_post_json( data ) );
			} catch (JSONException e) {
				e.printStackTrace();
			}
			  
		      return response;
		  }
		  
		  protected void onPostExecute(String result) {
			  // Any exception while parsing or passing on the reply is caught and printed, and the
			  // uploaded message is then never shown.
			  try{
				JSONObject res = new JSONObject(result);
				main.fresh_data(res);
				cf.fresh_message(res);
				
				res = res.optJSONObject( "res" );
				main.t( actctx.getString( R.string.diary_image_uploded ) );
			  }catch(Exception e){
				  e.printStackTrace();
			  }
		  }
	  }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// A new F is built for each result, and the view passed is the one assigned in
			// onResume.
			new F(actctx).photo_result(requestCode, data, app_sd_path + "/temp_diary.jpg", pet_diary_camera);
		}
	}
}
