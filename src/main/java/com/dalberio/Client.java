/*
 * Shows the client profile form, fills it from the JSON stored under "client", and sends edits
 * back as a "client_save" request. onCreate builds the helpers from the hosting activity.
 * onCreateView inflates the layout, wires the date, camera, gallery and save buttons, and fills
 * the fields. Camera and gallery results come back through onActivityResult, which hands them to
 * photo_result along with the client_camera view; UserUpdateTask later reads that view's tag to
 * decide whether to attach a base64 image. The task brackets its work with main.loading(true) and
 * loading(false), then passes the reply to cf and to the activity.
 */
package com.dalberio;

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

import com.lib.Custom_CameraActivity;
import com.lib.DatePickerFragment;
import com.lib.F;
import com.lib.Image_Manager;
import com.lib.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a Main host, because onCreateView casts getActivity() to Main and UserUpdateTask casts
 * actctx to Main; any other activity fails there with ClassCastException.
 */
public class Client extends Fragment {
	
	Context actctx;
	Set set;
	View view;
	F f;
	ViewGroup ConfirmDialog;
	CF cf;
	Main main;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		actctx = getActivity();
		cf = new CF( actctx );
		set    = new Set( actctx );
		f = new F( actctx );
		F.l("client : "+set.get("client",null ));
	}
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.client,container,false);
		main = (Main)getActivity();
		
		view.findViewById(R.id.dob).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is given the dob field itself, the same view whose text the save
				// later reads and passes to F.DMY2YMD.
				DialogFragment newFragment = new DatePickerFragment(view.findViewById(R.id.dob));
				newFragment.show(getFragmentManager(), "datePicker");
			}
		}
		);
		
		view.findViewById(R.id.capture_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent();
				cameraIntent.setClass(actctx, Custom_CameraActivity.class);
				F.l("temp_pet.jpg");
				// Request code 0 marks the camera flow; onActivityResult rebuilds the full path of
				// temp_client.jpg under the sd_dir folder of external storage and passes it to
				// photo_result.
				cameraIntent.putExtra("path", "temp_client.jpg");
	            startActivityForResult(cameraIntent, 0);
			}
		});
		
		view.findViewById(R.id.upload_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setType("image/*");
		        intent.setAction(Intent.ACTION_GET_CONTENT);
		        // Request code 1 marks a gallery pick; both codes reach photo_result unchanged.
		        startActivityForResult(Intent.createChooser(intent,"Select Picture"), 1);
			}
		});

		view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap starts a new task, since an AsyncTask instance can execute only once
				// and a second execute on it would throw IllegalStateException.
				new UserUpdateTask().execute();
			}
		});
	  
			try{
				// With the "{}" default the parse yields an empty object, so every optString below
				// returns an empty string and the fields stay blank.
				JSONObject client = new JSONObject(set.get("client","{}"));
				F.l(client);
				((EditText)view.findViewById(R.id.name)).setText(client.optString("client_name"));
				((EditText)view.findViewById(R.id.tel)).setText(client.optString("client_tel1"));
	    		((EditText)view.findViewById(R.id.email)).setText(client.optString("client_mail1"));
	    		((EditText)view.findViewById(R.id.dob)).setText(client.optString("client_dob_f"));
	    		((EditText)view.findViewById(R.id.address)).setText(client.optString("client_address1"));
	    		((EditText)view.findViewById(R.id.member_id)).setText(client.optString("client_member_id"));
	    		Image_Manager ImgM  = new Image_Manager( actctx );
	    		String ph_src = client.optString("client_ph_src");
	    		// An empty photo path shows the camera drawable; otherwise the image is loaded
	    		// from site_path joined to the stored relative path with "/".
	    		if(!ph_src.equals("")){
	    			ImgM.SetImageFromUrl( view.findViewById(R.id.client_camera),getString( R.string.site_path)+"/"+ph_src );
	    		}else{
	    			((ImageView)view.findViewById(R.id.client_camera)).setImageResource(R.drawable.camera);
	    		}
			}catch(JSONException e){
				e.printStackTrace();
			}
			return view;
	}

	class UserUpdateTask extends AsyncTask<Void, Integer, String> {
		/**
		 * Outer envelope, posted as {"type":"obj","obj":data}; each task instance builds and sends
		 * it once.
		 */
		JSONObject json = new JSONObject();
		
		@Override
		protected void onPreExecute() {
			main.loading(true);
		}
		
		@Override
		protected String doInBackground(Void... unused) {
			try {
				JSONObject data = new JSONObject();
				// Only the date goes through F.DMY2YMD; the other fields are put as their Editable
				// text.
				data.put( "client_dob", F.DMY2YMD( ( ( EditText )view.findViewById( R.id.dob ) ).getText().toString() ) );
				data.put( "client_tel1", ( ( EditText )view.findViewById( R.id.tel ) ).getText() );
				data.put( "client_member_id", ( ( EditText )view.findViewById( R.id.member_id ) ).getText() );
				data.put( "client_address1", ( ( EditText )view.findViewById( R.id.address ) ).getText() );
				data.put( "client_name", ( ( EditText )view.findViewById( R.id.name ) ).getText() );
				data.put( "client_mail1", ( ( EditText )view.findViewById( R.id.email ) ).getText() );
				// Both password fields are sent as typed; nothing here compares them.
				data.put( "client_login_pw", ( ( EditText )view.findViewById( R.id.pw ) ).getText() );
				data.put( "client_login_pw2", ( ( EditText )view.findViewById( R.id.confirm ) ).getText() );
				
				// the camera view's tag holds the path of a newly taken picture
				ImageView camera_iv = ( ImageView )view.findViewById( R.id.client_camera );
				Object camera_tag = camera_iv.getTag();
				if( camera_tag != null ){
					F.l( "Camera Tag:" + camera_tag );
					Bitmap client_camera_bitmap = BitmapFactory.decodeFile( camera_tag.toString() );
					String client_camera_64 = F.encodeTobase64( client_camera_bitmap );
					data.put( "client_profile_img64", client_camera_64 );
				}
				
				// The "f" key in the inner object is the same one that Diary and Diary_e set to
				// "diary_save" and "diary_delete".
				data.put( "f", "client_save" );
				json.put( "type", "obj" );
				json.put( "obj", data );

				// Only a JSONException leads to null; the string from F.Post is returned
				// unchanged.
				return F.Post( V.api_path, json );
			}catch( JSONException e ){
				e.printStackTrace();
			}
			return null;
		}
		
		protected void onPostExecute(String result) {
			main.loading(false);
			// A failed request leaves the form as it is.
			if( result == null ){
				return;
			}
			try{
				F.l(result);
				JSONObject res = new JSONObject(result);
				// The whole reply reaches fresh_message and fresh_data before the nested "res"
				// check, so both run even when the save did not pass.
				cf.fresh_message(res);
				((Main)actctx).fresh_data(res);
				res = res.optJSONObject( "res" );
				// The screen returns to the Client tab when the nested "res" object carries a
				// "mes" object whose "pass" is 1.
				if( res != null && res.optJSONObject( "mes" ) != null && res.optJSONObject( "mes" ).optInt( "pass" ) == 1 ){
					main.settab( "Client" );
				}
			}catch( JSONException e ){
				e.printStackTrace();
				// A reply that is not valid JSON is handed to F.e as raw text, and the tab stays
				// as it is.
				F.e(result);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are not passed on, so the image view is left untouched by this
		// method.
		if (resultCode == Activity.RESULT_OK) {
			f.photo_result(requestCode, data, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.sd_dir) + "/temp_client.jpg", (ImageView) view.findViewById(R.id.client_camera));
		}
	}
}
