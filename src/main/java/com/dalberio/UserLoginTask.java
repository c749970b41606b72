package com.dalberio;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.lib.F;

import org.json.JSONException;
import org.json.JSONObject;

 /**
  * Posts login with the email and password from the view. On a reply holding a "res" object, it
  * switches to the Home tab with the main header.
  */
 class UserLoginTask extends AsyncTask<Void, Integer, String> {
final Login login;

private final View view;

 JSONObject json=new JSONObject();

UserLoginTask(Login login, View view) {
	super();
	this.login = login;
	this.view = view;
}

protected void onPreExecute() {
	super.onPreExecute();
	login.main.loading( true );
	
}
   protected String doInBackground(Void... params) {
   	
 		F.l("login.......");
		String res_s=null;
		
		
		try {
				JSONObject data=new JSONObject();
				
				EditText e;
				
				e=(EditText)view.findViewById(R.id.email);
				// The email is sent as client_mail1 and the password as client_login_pw.
				data.put("client_mail1", e.getText() );
				
				e=(EditText)view.findViewById(R.id.pw);
				 
				data.put("client_login_pw", e.getText() );
				
				data.put("f", "login");
				json.put("type", "obj");
				json.put("obj", data);
				
				F.l("api_path:"+V.api_path);
				res_s = F. Post(V.api_path,json);
			}catch(JSONException j){
				j.printStackTrace();
	  			F.l("error and return null");
			}
     	
   		return res_s;
   }
 		 
	protected void onPostExecute(String result) {
			
  			// Loading is hidden before parsing, so it is also hidden when the reply is not JSON.
  			login.main.loading( false );
     		try {
				JSONObject res=new JSONObject(result);
				
				// fresh_data and fresh_message run on every parsed reply; only the "res" check
				// decides navigation.
				login.main.fresh_data(res);
  				login.cf.fresh_message(res);
  	  			JSONObject cres=res.optJSONObject("res");
  	 			
	
	
  				if(cres!=null){ 
  	 				F.l("logined");
	
				  			login.main.settab("Home");
				  			login.main.setheader("main");
  					
  	  			}
	
  			} catch (JSONException e) {
				e.printStackTrace();
 				F.e(result);
	}
		
	}}
