/*
 * Shows one event from the cached "client_event_list" and lets the client answer attendance
 * through a spinner. onCreateView fills the text fields and image from that event, selects
 * position 1 if the client already attends, and wires the calendar button to a To_cal thread.
 * Later spinner changes post an event_response through EventResponseTask. That task turns main's
 * loading indicator on and off, passes the reply to main.fresh_data and cf.fresh_message, and when
 * the reply holds a "res" object it goes to the Home tab with the main header.
 */
package com.dalberio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.lib.F;
import com.lib.Image_Manager;
import com.lib.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the single event whose id is in "now_event_id". The event is looked up in
 * the cached "client_event_list", where Event_list and ListTask keep the client's events.
 */
@SuppressLint("ValidFragment")
public class Event extends Fragment{

	CF cf;
	Set set;
	Context actctx;
	F f;
	Main main;
	
	String phpf="client_event_list";
	
	JSONObject event_json;
	Image_Manager ImgM;
	/**
	 * Read from Set in onCreateView, and the value EventResponseTask posts as event_id.
	 */
	String now_event_id=null;
	/**
	 * Counts spinner callbacks. While it is 0, the callback posts nothing, so the selection
	 * reported by the listener's first call is not sent.
	 */
	int event_response_sp_first_time=0;
	
	public void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
     }
	 
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		F.l("tab:event");
		 
		main=(Main) getActivity();
		actctx=getActivity();
 		cf=new CF(actctx);
 		set=new Set(actctx);
 		// Null when no event id has been stored.
 		now_event_id=  set.get("now_event_id",null);
 		
 		ImgM=new Image_Manager(actctx);
 		event_response_sp_first_time=0;
		
		final View view = inflater.inflate(R.layout.event, container,false);
   		
		F.l("now_event_id ="+  set.get("now_event_id",null));
		
		
		try {
			F.l("event="+ set.get(phpf,"{}") );
			JSONObject list=new JSONObject(set.get(phpf,"{}"));
			
			final JSONObject event_json =F. get_obj_by_key_id(list,"event_id",now_event_id);
			F.l("event_json="+ event_json);
			
	  		((TextView)view.findViewById(R.id.tit)).setText(event_json.optString("event_e_name"));
	  		((TextView)view.findViewById(R.id.from)).setText(event_json.optString("event_from_f"));
	  		((TextView)view.findViewById(R.id.to)).setText(event_json.optString("event_to_f"));
	  		((TextView)view.findViewById(R.id.address)).setText(event_json.optString("event_e_address1"));
	  		((TextView)view.findViewById(R.id.des)).setText(event_json.optString("event_e_des"));
	  		 
	  		F.l(actctx.getString(R.string.site_path)+"/"+ event_json.optString("event_ph_src"));
	  		ImgM.SetImageFromUrl(view.findViewById(R.id.event_img), actctx.getString(R.string.site_path)+"/"+ event_json.optString("event_ph_src") );
	  		
	  		
	  		view.findViewById(R.id.add_to_cal).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// Each tap starts a new To_cal thread with the settings, this event and the
				// context.
				new To_cal(set,event_json,actctx).start();
				
				
			}
		});
	  		 
	  		F.l(event_json);
	  		
	  		
	  		ImgM.SetImageFromUrl(view.findViewById(R.id.event_img) , actctx.getString(R.string.site_path)+"/"+ event_json.optString("event_ph_src") );
	  		
	  		Spinner sp=(Spinner) view.findViewById(R.id.event_response);
	  		
	  		
	  		
	  		String is_attend=event_json.optString("client_event_is_attend");
	  		
	  		F.l("aaaa "+is_attend);
	  		
	  		// The counter is reset after each setSelection, so the listener's next callback is
	  		// still treated as the first one.
	  		sp.setSelection( 0 , true);
	  		event_response_sp_first_time=0;
	  		
	  		// Only "1" counts as attending and selects position 1; any other value, including a
	  		// missing one, leaves position 0.
	  		if(is_attend.equals("1")){
	  			sp.setSelection( 1 , true);
		  		event_response_sp_first_time=0;
	  				
	  		}
	  		
	  		
	  		 
			// Every selection after the spinner's own first one sends its position as
			// client_event_is_attend. The client id comes from the stored "client" JSON.
			sp.setOnItemSelectedListener(new OnItemSelectedListener(){
				public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
					 F.l(id);
					 
					try {
						if(event_response_sp_first_time>0){
							String s = set.get("client",null);
							JSONObject client = new JSONObject(s);
							
							new EventResponseTask(position ,set.get("now_event_id",null),client.optString("client_id")).execute();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Counted even when the post is skipped or parsing fails, so only the very
					// first callback is ignored.
					event_response_sp_first_time++;
				}
		  		public void onNothingSelected(AdapterView arg0) {}
			});
	   		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
   		return view;
	}
	
	
	/**
	 * Carries the attendance choice and the client id for one post; a new instance is created for
	 * each spinner change.
	 */
	class EventResponseTask extends AsyncTask<Void, Integer, String> {
		
		int is_attend;
		String event_id;
		String client_id;
	 	 
		
		public EventResponseTask(int i_is_attend,String i_event_id,String i_client_id){
			is_attend=i_is_attend;
			event_id=i_event_id;
			client_id=i_client_id;
		}
		 
		
		
		protected void onPreExecute() {
 			super.onPreExecute();
 			
 			// Turned off again at the start of onPostExecute, whatever the outcome.
 			main.loading(true);
 			
		}
     	 
    	protected String doInBackground(Void... params) {
    		F.l("");
    		
    		String res=null;
    		JSONObject fin=new JSONObject();
    		try {
				JSONObject sub=new JSONObject();
				sub.put("f","event_response");
				// The event id sent is the fragment's now_event_id, as read in onCreateView.
				sub.put("event_id",now_event_id);
				sub.put("client_id",client_id);
				sub.put("client_event_is_attend",is_attend);
				
				// F.to_post_json wraps the request body; the reply string, or null, goes on to
				// onPostExecute.
				fin=F.to_post_json(sub);
				res=F. Post(V.api_path,fin);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		 
   		return res;
    	}
    	 
    	
		protected void onPostExecute(String res) {
			main.loading(false);
			// A failed request leaves the event on screen.
			if(res==null){
				return;
			}
			
			JSONObject cres;
			try {
				JSONObject json = new JSONObject(res);
				
				// The whole reply reaches main.fresh_data and cf.fresh_message before the "res"
				// check, so both run even when no "res" object comes back.
				main.fresh_data(json);
   
   				cf.fresh_message(json);
   	  			cres=json.optJSONObject("res");
   	 			if(cres!=null){ 
   	 					F.l("logined");
	
			  			main.settab("Home");
  						main.setheader("main");
  						
   	  			}
    	 		
   			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that is not JSON is logged through F.e, and nothing else changes.
				F.e(res);
   			} 
    	}
	 
	 
	}

}
