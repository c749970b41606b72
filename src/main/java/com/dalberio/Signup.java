/*
 * Runs a two-step sign-up. The first button posts name, e-mail and both passwords with "confirm"
 * set to "1". When the reply has pass equal to 1, a dialog asks for terms agreement, birth date,
 * phone, member id and address. The dialog's sign-up button posts those fields with the first
 * form's four values again, without "confirm". A reply holding a "res" object stores its "0" entry
 * under "client", closes the dialog and sends the host to the Home tab, with the host's loading
 * indicator shown while each request runs.
 */
package com.dalberio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.DatePickerFragment;
import com.lib.F;
import com.lib.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Signup extends Fragment{
	Context actctx;
	CF cf;
	F f;
	Set set;
	View view;
	ViewGroup ConfirmDialog;
	Main main;
	
	public void ShowConfirmDialog(){

		// A new Dialog is built on each successful confirm, so its fields always start empty.
		final Dialog dialog = new Dialog(actctx);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.activity_signup_dialog);		
		
			TextView client_terms_text = (TextView)dialog.findViewById(R.id.client_terms_text);
			client_terms_text.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			client_terms_text.setOnClickListener(new OnClickListener(){
	        	@Override
	        	public void onClick(View v){
		        	  Intent intent = new Intent(actctx, Terms.class);
		        	  startActivity(intent);
	        	}
	        });
		
		(dialog.findViewById(R.id.dob_btn)).setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		// The picker gets the dob view, and UserSignupTask later reads that view's text as
        		// the birth date.
        		DialogFragment newFragment = new DatePickerFragment(dialog.findViewById(R.id.dob));
        		newFragment.show(getFragmentManager(), "datePicker");
        	}
        });
		(dialog.findViewById(R.id.close_button)).setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
				dialog.dismiss();
        	}
        });
		(dialog.findViewById(R.id.signup_button)).setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		// The dialog is passed as the task argument so doInBackground can read the
        		// dialog's fields; the first form's fields still come from view.
        		new UserSignupTask().execute(dialog);
        	}
        });

			if (!dialog.isShowing()){
				dialog.show();
			}
		
	} 	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		actctx = getActivity();
		cf = new CF(actctx);
		set = new Set(actctx);
		f = new F(actctx);		
        F.l("client : " + set.get("client", null));
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	// main is set here because both tasks call main.loading, and neither task can start before
    	// this view exists.
    	main = (Main)getActivity();
    	view = inflater.inflate(R.layout.activity_signup, container, false);
    		
		(view.findViewById(R.id.signup_button)).setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		new UserSignupConfirmTask().execute();
        	}
        });

    	return view;
    }
    
    
    /**
     * First step; all four values come from the fields in view.
     */
    class UserSignupConfirmTask extends AsyncTask<Void, Integer, String>{	
    	JSONObject json = new JSONObject();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			main.loading(true);
		}
		@Override
		protected String doInBackground(Void... vo) {
			F.l("signup confirm.......");
			String responseBody;
			
			try {
				JSONObject data = new JSONObject();				
				// The Editable itself is put into the object; JSONObject writes it out through its
				// toString, which is the entered text.
				data.put("client_name", ((EditText)view.findViewById(R.id.name)).getText());				
				data.put("client_mail1", ((EditText)view.findViewById(R.id.email)).getText());
				data.put("client_login_pw", ((EditText)view.findViewById(R.id.password)).getText());
				data.put("client_login_pw2", ((EditText)view.findViewById(R.id.cpassword)).getText());
				data.put("f","signup");
				// This flag marks the request as the check step; UserSignupTask sends the same
				// keys without it.
				data.put("confirm","1");
				json.put("type", "obj");
				json.put("obj", data);
				responseBody = F.Post(V.api_path,json);
				
			} catch (JSONException e) {
				e.printStackTrace();
				responseBody = null;
			} 
			
			return responseBody;

		}
		@Override
		protected void onPostExecute(String result) {
			main.loading(false);
			// A failed request leaves the form as it is.
			if(result == null){
				return;
			}
			try {
				F.l(result);
				JSONObject res = new JSONObject(result);
				cf.fresh_message(res);
				
				F.l("optpass : " + res.optString("pass"));
				
				// optInt gives 0 when pass is missing or not numeric, and it converts a string "1"
				// to 1, so only a pass of 1 opens the dialog.
				if((res.optInt("pass")==1)){
					ShowConfirmDialog();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				F.e(result);
			}
		}    	
    }
    /**
     * Second step, run from the dialog; it holds the dialog in d so onPostExecute can close it.
     */
    class UserSignupTask extends AsyncTask<Dialog, Integer, String>{	
    	JSONObject json = new JSONObject();
		Dialog d;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			main.loading(true);
		}
		@Override
		protected String doInBackground(Dialog... dialog) {
			F.l("UserSignupTask.......");
			
			d = dialog[0];
			String responseBody;

			
			try {
				JSONObject data = new JSONObject();				
				F.l("gval:" + F.gval(d.findViewById(R.id.client_terms_agree),""));
				data.put("client_terms_agree", F.gval(d.findViewById(R.id.client_terms_agree),""));
				data.put("client_dob", F.DMY2YMD(((TextView)d.findViewById(R.id.dob)).getText().toString()));
				data.put("client_tel1", ((EditText)d.findViewById(R.id.tel)).getText());
				data.put("client_member_id", ((EditText)d.findViewById(R.id.member_id)).getText());
				data.put("client_address1", ((EditText)d.findViewById(R.id.address)).getText());					
				
				data.put("client_name", ((EditText)view.findViewById(R.id.name)).getText());				
				data.put("client_mail1", ((EditText)view.findViewById(R.id.email)).getText());
				data.put("client_login_pw", ((EditText)view.findViewById(R.id.password)).getText());
				data.put("client_login_pw2", ((EditText)view.findViewById(R.id.cpassword)).getText());
				data.put("f","signup");
				json.put("type", "obj");
				json.put("obj", data);
				responseBody = F.Post(V.api_path,json);
				
			} catch (JSONException e) {
				e.printStackTrace();
				responseBody = null;
			} 
			
			return responseBody;

		}
		@Override
		protected void onPostExecute(String result) {
			main.loading(false);
			// A failed request leaves the form as it is.
			if(result == null){
				return;
			}
			try {
				F.l(result);
				JSONObject res = new JSONObject(result);
				cf.fresh_message(res);
				
				// Only a reply with a "res" object goes on; otherwise the dialog stays open after
				// the messages are handled.
				res = res.optJSONObject("res");
				if(res!=null){
					res = res.optJSONObject("0");
					
					// onCreate logs this stored client JSON on a later start.
					set.put("client",res.toString());
					
					// The check skips the dismiss if the user already closed the dialog with the
					// close button; afterwards the host gets the whole reply, parsed again because
					// res now holds only the inner entry.
					if(d.isShowing()){					
						d.dismiss();
					}
					((Main)getActivity()).fresh_data(new JSONObject(result));
					((Main)getActivity()).settab("Home");
					((Main)getActivity()).setheader("main");
					F.l("signup and logined");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				F.e(result);
			}
		}    	
    }
}
