/*
 * Posts {type:"obj", obj:{f:s}} to V.api_path in the background and, once the reply parses as
 * JSON, stores it in Set under s itself. This is how Event_list refreshes "client_event_list".
 */
package com.dalberio;

import android.content.Context;
import android.os.AsyncTask;

import com.lib.F;
import com.lib.Set;

import org.json.JSONException;
import org.json.JSONObject;

 class ListTask  extends AsyncTask<Void, Integer, String> {
	 
	 JSONObject json=new JSONObject();
	 String s;
	 Context actctx;
	 F f;
	 Set set;
	 
	 
	 
	 ListTask(Set i_set,String i_s,Context i_actctx){
		 set=i_set;
		 s=i_s;
		 actctx=i_actctx;
		 
		 f = new F(actctx);
	 }
	 
	 protected String doInBackground(Void... params) {
	   	
	 		F.l("ListTask......."+s );
			String res_s=null;
			
			try {

					JSONObject data=new JSONObject();
					data.put("f", s);
					json.put("type", "obj");
					json.put("obj", data);
					res_s = F. Post(V.api_path,json);
				}catch(JSONException j){
					j.printStackTrace();}

	   		return res_s;
	   }
	 		 
		protected void onPostExecute(String result) {
				// A failed request leaves the stored value in place.
				if(result==null){
					return;
				}
				try {
					F.l(result);
   					JSONObject res=new JSONObject(result);
   					// The reply replaces the previous value whole, re-serialized by toString; a
   					// reply that is not JSON is only logged, and the old value stays.
   					set.put(s,res.toString());
   					F.l("saved to:"+s);
				} catch (JSONException e) {
 					e.printStackTrace();
 					F.e(result);
 					 
 				};
	 		}
	 	}
