/*
 * Posts one background request of the form {type:"obj", obj:{f:s, id_field:id}} to V.api_path and
 * stores the parsed JSON reply in Set under a key built from the three inputs. A null reply or a
 * reply that is not JSON leaves Set unchanged.
 */
package com.dalberio;

import android.content.Context;
import android.os.AsyncTask;

import com.lib.F;
import com.lib.Set;

import org.json.JSONException;
import org.json.JSONObject;

 class Id_Task  extends AsyncTask<Void, Integer, String> {
	 
	 /**
	  * Request envelope filled in doInBackground; each instance runs once, as AsyncTask requires.
	  */
	 JSONObject json=new JSONObject();
	 String s,id_field,id;
	 Context actctx;
	 F f;
	 Set set;
	 
	 
	 
	 Id_Task(Set i_set,String i_s,String i_id_field,String i_id,Context i_actctx){
		 set=i_set;
		 s=i_s;
		 id_field=i_id_field;
		 id=i_id;
		 actctx=i_actctx;
		 
		 f = new F(actctx);
	 }
	 
	 protected String doInBackground(Void... params) {
	   	
	 		F.l("Id_Task.......s="+s+" , id_field="+id_field+" , id="+id );
			String res_s=null;
			
			
			try {
				
					JSONObject data=new JSONObject();
					
					 
					data.put("f", s);
					data.put(id_field, id);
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
   					JSONObject res=new JSONObject(result);
   					
   					// The cache key joins the three values; s "pet", id_field "pet_id" and id "7"
   					// give "pet?pet_id=7", and a later reply for the same key replaces the stored
   					// one.
   					String set_key=s+"?"+id_field+"="+id;
   					F.l(set_key+" : "+result);
   					
   					set.put(set_key,res.toString());
 
				} catch (JSONException e) {
 					e.printStackTrace();
 					F.e(result);
 					 
 				};
	 		}
	 	}
