/*
 * Posts a forget_password request with the email typed into the Forget view and shows the reply's
 * message through the fragment's cf. The loading indicator of forget.main is turned on before the
 * request and off when the task finishes, whatever the result. The Forget fragment must already
 * have main and cf set when the task runs.
 */
package com.dalberio;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.lib.F;

import org.json.JSONException;
import org.json.JSONObject;

 class Reset_Task extends AsyncTask<Void, Integer, String> {
public Reset_Task(Forget forget, View view) {
		super();
		this.forget = forget;
		this.view = view;
	}

final Forget forget;
private final View view;

JSONObject json=new JSONObject();

protected void onPreExecute() {
	super.onPreExecute();
	forget.main.loading( true );
	
}
   protected String doInBackground(Void... params) {
   	
 		F.l("reset_pw.......");
		String res_s=null;
		
		
		try {
			
				JSONObject data=new JSONObject();
				
				// The field is read on the background thread, so the view must still contain the
				// email input.
				EditText e=(EditText)view.findViewById(R.id.email);
				
				data.put("client_email", e.getText() );
				
				data.put("f", "forget_password");
				json.put("type", "obj");
				json.put("obj", data);
				
				res_s = F. Post(V.api_path,json);
			
			}catch(JSONException j){
				j.printStackTrace();
	  			F.l(json);
	  			
			}
     	
   		return res_s;
   }
 		 
	protected void onPostExecute(String result) {
			
  			forget.main.loading( false );
  			// A null reply ends here with the indicator off and no message shown.
  			if( result == null ){
  				return;
  			}
     		try {
				JSONObject res=new JSONObject(result);
				F.l(res);
				
				forget.cf.fresh_message(res);
				
  			} catch (JSONException e) {
 				// A reply that is not JSON is logged, and no message is shown.
 				F.e(result);
 				
 				e.printStackTrace();
 				
	}
		
	}}//func : onPostExecute
