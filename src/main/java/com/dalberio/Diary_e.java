/*
 * Shows one stored diary entry with Delete and Edit actions. onCreateView inflates diary_e and
 * builds helpers. onResume first puts the pet's name from pet_list into the title field; if
 * now_diary_id is found in diary_list, the entry's own name, content, date and picture then
 * replace it. Edit switches to the "Diary" tab, which reads the same now_diary_id and pet keys
 * from set. Delete asks for confirmation, then DeleteDiaryTask posts a "diary_delete" request and,
 * when the reply has a nested "res", returns to Diary_list.
 */
package com.dalberio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.lib.F;
import com.lib.Image_Manager;
import com.lib.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Diary_e extends Fragment{
	Context actctx;
	Set set;
	F f;
	CF cf;
	String app_sd_path;
	Main main;
	View view;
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
		app_sd_path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+actctx.getString( R.string.sd_dir );
		
		view = inflater.inflate(R.layout.diary_e, container, false);
		return view;
	}
	
	@Override
	public void onResume() {
		// The "new" default only affects this log line; the lookup below reads now_diary_id again
		// with its own default.
		String id = set.get( "now_diary_id", "new" );
		F.l( "now_diary_id =" + id );
		
		F.l( "diary=" + set.get( phpf, "{}" ));
	      	    	  String pet_id = set.get( "now_diary_pet_id", "" );
					try {
						// Until a diary entry is found, the title field shows the pet's name with
						// the pet id as its tag; a found entry replaces the text but keeps the
						// tag.
						JSONObject pet = F.get_obj_by_key_id( new JSONObject( set.get( "pet_list", "" ) ), "pet_id", pet_id );
						if( pet != null ){
							F.l( "pet_name=" + pet.optString( "pet_name" ).trim() );
							( ( EditText )view.findViewById( R.id.title ) ).setText( pet.optString( "pet_name" ).trim() );
							( ( EditText )view.findViewById( R.id.title ) ).setTag( pet.optString( "pet_id" ) );
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

	    	  String diary_id = set.get( "now_diary_id", "" );
	    	  try {
	    		  JSONObject diary = F.get_obj_by_key_id( new JSONObject( set.get( "diary_list", "{}" ) ), "pet_diary_id", diary_id );
	    		  F.l( "diary_json:" + diary );
	    		  // An id that the list no longer holds leaves the view as it is.
	    		  if( diary != null ){
	    			  ( ( EditText )view.findViewById( R.id.date ) ).setText( diary.optString( "pet_diary_dt_f" ) );
	    			  F.l( "diary_name=" + diary.optString( "pet_diary_name" ) );
	    			  F.l( "pet_diary_des=" + diary.optString( "pet_diary_des" ) );
	    			  ( ( EditText )view.findViewById( R.id.title ) ).setText(diary.optString( "pet_diary_name" ));
	    			  ( ( EditText )view.findViewById( R.id.content ) ).setText(diary.optString( "pet_diary_des" ));
	    			  Image_Manager ImgM = new Image_Manager(actctx);
							String ph_src = diary.optString("pet_diary_ph_src");
							F.l( "ph_src,"+ph_src);
							if(!ph_src.equals("")){
								// A stored path is joined to site_path with "/"; an empty one
								// shows the camera drawable.
								ImgM.SetImageFromUrl_small( view.findViewById( R.id.diary_camera ),getString( R.string.site_path)+"/"+ph_src );
							}else{
								((ImageView)view.findViewById( R.id.diary_camera )).setImageResource(R.drawable.camera);
							}
	    		  }
	    	  } catch (JSONException e) {
	    		  e.printStackTrace();
	    	  }
	      
		
		// Listeners are set again on each resume, and each call replaces the earlier listener.
		view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder( actctx );
				builder.setTitle( getString( R.string.app_name ) );
				builder.setMessage( getString( R.string.delete_diary_confirm ) );
				
				builder.setPositiveButton( getString( R.string.delete ), new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int arg1 ) {
						// The delete starts only from the positive button; the negative one just
						// dismisses.
						new DeleteDiaryTask().execute();
					}
				} );

				builder.setNegativeButton( getString( R.string.cancel ), new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int arg1 ) {
						dialog.dismiss();
					}
				} );
				// With setCancelable(false), back presses and outside taps do not close the
				// dialog, so the user must choose one of the two buttons.
				builder.setCancelable( false );
				AlertDialog myAlertDialog = builder.create();
				myAlertDialog.show();
			}
		});
		
		view.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Main)getActivity()).settab("Diary");
			}
		});
		
		super.onResume();
	}

	class DeleteDiaryTask extends AsyncTask<Void, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			main.loading(true);
		}
		
		@Override
		protected String doInBackground(Void... unused) {
			F.l( "Delete_Diary......." );
			
			try {
				JSONObject json = new JSONObject();
				JSONObject data = new JSONObject();
				try{
					// A non-numeric stored id, including the "error" default, throws and is
					// swallowed, so the request goes out without pet_diary_id.
					data.put( "pet_diary_id", Integer.parseInt( set.get( "now_diary_id", "error" ) ) );
				}catch(Exception e){}
				data.put( "f", "diary_delete" );
				json.put( "type", "obj" );
				json.put( "obj", data );
				
				// Only a JSONException leads to null; the string from F.Post is returned
				// unchanged.
				return F.Post( V.api_path, json );
			}catch(JSONException e){
				e.printStackTrace();
				F.l( "error and return null" );
			}
			return null;
		}
		
		protected void onPostExecute(String result) {
			main.loading(false);
			// A failed request leaves the entry on screen.
			if( result == null ){
				return;
			}
			try {
				JSONObject res = new JSONObject(result);
				main.fresh_data(res);
				cf.fresh_message(res);
				// Only whether a nested "res" object exists is checked before leaving; its
				// contents are not inspected.
				res = res.optJSONObject( "res" );
				if(res != null){
					main.settab("Diary_list");
					main.setheader("main");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				// A reply that is not valid JSON is handed to F.e as raw text, and the entry stays
				// on screen.
				F.e(result);
			}
		}
	}
	
}
