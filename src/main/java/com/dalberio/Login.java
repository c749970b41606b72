/*
 * Builds the login screen. The login button runs a UserLoginTask on this view, the forgot-password
 * link switches to the "Forget" tab, and each view creation starts an AdsTask. AdsTask posts an
 * "ads" request and hands a parsed reply to main.fresh_data. onCreate fills main, cf and set,
 * which UserLoginTask copies from this fragment, so onCreate must run before the button is tapped.
 */
package com.dalberio;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.lib.F;
import com.lib.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Fragment { 

 	Set set;
	CF cf;
	F f;
	View view;
	Main main;
	Context actctx;

	public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
		
		actctx=getActivity();
		f=new F(actctx);
		cf=new CF(actctx);
		set=new Set(actctx);
		main=(Main) getActivity();
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    		
		 final View view =	inflater.inflate(R.layout.activity_login, container,false);
		 this.view=view;
		 
	     view.findViewById(R.id.login_button).setOnClickListener( new OnClickListener(){
	     		public void onClick(View v){
	  				// Each tap starts a new task that reads the email and password fields from
	  				// this view.
	  				new UserLoginTask(Login.this,view).execute();
	     		 }//onclick()
 		});
	     
	 	view.findViewById(R.id.forget_pw).setOnClickListener( new OnClickListener(){
     		public void onClick(View v){
     			
     			F.l("forget password click");
       				
       				main.settab("Forget");  
    				 
    	
     		}
		});
	 	 
	 	// Local class inside onCreateView; it reaches main through the enclosing fragment.
	 	class AdsTask  extends AsyncTask<Void, Integer, String> {
		 	 JSONObject json=new JSONObject();
	
		 	 
		 	 
		 	 protected String doInBackground(Void... params) {
		   	
		 		F.l("ads.......");
				String res_s=null;
				
				try {
					
					JSONObject data=new JSONObject();
					
					data.put("f", "ads");
					
					json.put("type", "obj");
					json.put("obj", data);
					
					res_s = F. Post(V.api_path,json);
					
				}catch(JSONException j){
					j.printStackTrace();
		  			F.l("error and return null");
				}
	     		return res_s;
		   }
		 		 
			protected void onPostExecute(String result) {
				// Null replies and replies that are not JSON are dropped without touching main.
				if(result==null){
					return;
				}
				try {
      					JSONObject res=new JSONObject(result);
      					
      					main.fresh_data(res);
	  						
   				} catch (JSONException e) {
 					
 					e.printStackTrace();
  				}
  			}
		 	}
	   	
	 	new AdsTask().execute();
	     
	 		 		
		return view;
		
	}//end onCreateView
}
