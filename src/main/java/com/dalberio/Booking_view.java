/*
 * Shows one booking read-only and lets the user cancel it. onCreateView takes the id stored under
 * "now_booking_id" (Booking_list stores it on a tap) and finds that booking in the cached
 * "booking_list" JSON. It then joins the booking to the client, shop, service, pet and beautician
 * lists in the same Set store by matching id fields. Prices for the beautician, the stylist tier
 * and each add-on come from the matched service entry, and set_item shows only the add-ons the
 * booking flags with "1". The revoke button runs CancelBookingTask, which posts the cancel request
 * and returns to the booking list once the reply carries a "res" object.
 */
package com.dalberio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lib.F;
import com.lib.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Booking_view extends Fragment {
	Context actctx;
	CF cf;
	F f;
	Set set;
	Main main;
	View view;
	/**
	 * Id of the booking on screen; CancelBookingTask sends this same value, so it has to stay set
	 * from onCreateView until the task has posted.
	 */
	String now_book_id=null;
	String pet_id=null;
	/**
	 * Value of set.getlanguage() spliced into field names so one key picks the matching name; if
	 * it were "e", the shop name key would be "shop_e_name".
	 */
	String lperfix;
	String app_sd_path;
	JSONObject event_json;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	main = (Main)getActivity();
    	actctx=getActivity();
      
		cf=new CF(actctx);
        set = new Set(actctx);
        // Read on each view creation, so coming back to this tab after another pick in
        // Booking_list shows the newly picked booking.
        now_book_id= set.get("now_booking_id",null); 
        
        app_sd_path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ actctx.getString(R.string.sd_dir);

        lperfix=set.getlanguage();
        
        
    	view = inflater.inflate(R.layout.booking_view, container, false);
    	
        // Every lookup parses a string from the Set store with a "{}" default. If a parse fails,
        // the rest of the filling is skipped and the texts stay as the layout defines them, while
        // the back and revoke buttons below still get their listeners.
        try {
        	JSONObject booking_list = new JSONObject(set.get("booking_list", "{}"));
        	JSONObject booking =  F.get_obj_by_key_id(booking_list, "pet_book_id", now_book_id);
            
            JSONObject client = new JSONObject(set.get("client", "{}"));

            JSONObject shops = new JSONObject(set.get("shop_list", "{}"));
            // The booking links to its shop and service by id: pet_book_shop_id is matched against
            // shop_id, and pet_book_service_type against pet_service_id.
            JSONObject shop = F.get_obj_by_key_id(shops, "shop_id", booking.optString("pet_book_shop_id") );
            
            JSONObject service_list = new JSONObject(set.get("service_list", "{}"));
            JSONObject service = F.get_obj_by_key_id(service_list, "pet_service_id", booking.optString("pet_book_service_type") );
            
            
            // The pet is found through the booking's own pet id in "pet_list_all".
            pet_id = booking.optString("pet_book_pet_id") ;
            JSONObject pets = new JSONObject(set.get("pet_list_all", "{}"));
            JSONObject pet = F.get_obj_by_key_id(pets, "pet_id", pet_id );
            
            
            ((TextView) view.findViewById(R.id.booking_dog) ).setText( pet.optString("pet_name") );
            
            ((TextView) view.findViewById(R.id.breed)).setText( service.optString("pet_service_breed_"+ lperfix +"_name") );
            ((TextView) view.findViewById(R.id.time)).setText( booking.optString("pet_book_book_dt_f") );
            ((TextView) view.findViewById(R.id.tel)).setText( client.optString("client_tel1") );
            
            
            
            // Defaults for a booking without a chosen beautician: the on-duty label at "$0".
            String beauti_s= actctx.getString(R.string.onduty_beautician);
            String beauti_s_p="$0";
            String pet_book_user_id=booking.optString("pet_book_user_id");
            
            // A user id of "0" keeps those defaults. Any other id is looked up in beauty_list by
            // user_id, and the price comes from the service's pet_service_price_stylist, e.g.
            // "120" shows as "$120".
            if(!pet_book_user_id.equals("0")){
            	JSONObject beauty_list = new JSONObject(set.get("beauty_list", "{}"));
            	JSONObject user =   F.get_obj_by_key_id(beauty_list, "user_id", pet_book_user_id );
                beauti_s = user.optString("user_login_name");
                beauti_s_p="$"+ service.optString("pet_service_price_stylist");
            }
            
            
            ((TextView) view.findViewById(R.id.beautician)).setText( beauti_s );
            ((TextView) view.findViewById(R.id.beautician_price)).setText( beauti_s_p);
            
            // The tier comes from the flag that Booking_edit saved; without one it is the normal
            // stylist at $0.
            String stylist_s= actctx.getString(R.string.normal_stylist);
            String stylist_price_s= "$0";
            
            // The flags are tested in this order and only the first one set to "1" counts, so a
            // booking with both pet_book_is_senior_stylist and pet_book_is_top_stylist at "1"
            // shows the senior tier.
            if(booking.optString("pet_book_is_senior_stylist").equals("1")){
            	 stylist_s= actctx.getString(R.string.service_senior_stylist);
            	 stylist_price_s=service.optString("pet_service_price_senior_stylist");
                 
            }else if(booking.optString("pet_book_is_senior_stylist_all").equals("1")){
            	 stylist_s= actctx.getString(R.string.service_senior_stylist_all);
            	 stylist_price_s=service.optString("pet_service_price_senior_stylist_all");
            }else if(booking.optString("pet_book_is_top_stylist").equals("1")){
            	 stylist_s= actctx.getString(R.string.service_top_stylist);
            	 stylist_price_s=service.optString("pet_service_price_top_stylist");
            }else if(booking.optString("pet_book_is_top_stylist_all").equals("1")){
            	 stylist_s= actctx.getString(R.string.service_top_stylist_all);
            	 stylist_price_s=service.optString("pet_service_price_top_stylist_all");
            }
            
            ((TextView) view.findViewById(R.id.stylist)).setText( stylist_s );
            ((TextView) view.findViewById(R.id.stylist_price)).setText( stylist_price_s );
            
            ((TextView) view.findViewById(R.id.shop)).setText( shop.optString("shop_"+ lperfix +"_name") );
            
            ((TextView) view.findViewById(R.id.quotation)).setText( "$"+booking.optString("pet_book_quotation") );
            
            
            // Each add-on row pairs the booking's "pet_book_is_X" flag with the service's
            // "pet_service_price_X" price. With pet_book_is_bathing "1" and
            // pet_service_price_bathing "80", the bathing row shows ticked with "$80".
            set_item(R.id.bathing,booking.optString("pet_book_is_bathing"), "$"+service.optString("pet_service_price_bathing"));
            set_item(R.id.trimming,booking.optString("pet_book_is_trimming"), "$"+service.optString("pet_service_price_trimming"));
            set_item(R.id.mud_stream_spa,booking.optString("pet_book_is_mud_stream_spa"), "$"+service.optString("pet_service_price_mud_stream_spa"));
            set_item(R.id.aroma_treatment,booking.optString("pet_book_is_aroma_treatment"), "$"+service.optString("pet_service_price_aroma_treatment"));
            set_item(R.id.medical_shampoo,booking.optString("pet_book_is_medical_shampoo"), "$"+service.optString("pet_service_price_medical_shampoo"));
            set_item(R.id.lafancy_base,booking.optString("pet_book_is_lafancy_base"), "$"+service.optString("pet_service_price_lafancy_base"));
            set_item(R.id.deep_clean,booking.optString("pet_book_is_deep_clean"), "$"+service.optString("pet_service_price_deep_clean"));
            set_item(R.id.medical,booking.optString("pet_book_is_medical"), "$"+service.optString("pet_service_price_medical"));
            set_item(R.id.nail_trimming,booking.optString("pet_book_is_nail_trimming"), "$"+service.optString("pet_service_price_nail_trimming"));
            set_item(R.id.ear_cleansing,booking.optString("pet_book_is_ear_cleansing"), "$"+service.optString("pet_service_price_ear_cleansing"));
            set_item(R.id.paws_clipping,booking.optString("pet_book_is_paws_clipping"), "$"+service.optString("pet_service_price_paws_clipping"));      
            set_item(R.id.dematting,booking.optString("pet_book_is_dematting"), "$"+service.optString("pet_service_price_dematting"));
            set_item(R.id.facs_clip,booking.optString("pet_book_is_facs_clip"), "$"+service.optString("pet_service_price_facs_clip"));
            set_item(R.id.foot_clip,booking.optString("pet_book_is_foot_clip"), "$"+service.optString("pet_service_price_foot_clip"));    
            set_item(R.id.nail_painting,booking.optString("pet_book_is_nail_painting"), "$"+service.optString("pet_service_price_nail_painting"));         
            set_item(R.id.aroma_spa,booking.optString("pet_book_is_aroma_spa"), "$"+service.optString("pet_service_price_aroma_spa"));    
            set_item(R.id.color,booking.optString("pet_book_is_color"), "$"+service.optString("pet_service_price_color"));
        } catch (JSONException e) {
                e.printStackTrace();
        }
        
        // Back only switches the tab; nothing is saved here.
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	main.settab("Booking_list");
            }  
        });
        
        
        // A tap on revoke starts the cancel request at once.
        view.findViewById(R.id.revoke).setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick (View v) {  
            	new CancelBookingTask().execute();
            }  
        });
        
    	return view;
    }
    
    /**
     * Looks inside the row for child views tagged "service" (a CheckBox) and "price" (a TextView),
     * so every add-on row in booking_view must carry both tags. Only the exact string "1" ticks
     * and shows the row. Anything else, including the "" that optString gives for a missing flag,
     * unticks and hides it. The price text is written even on hidden rows.
     */
    public void set_item(int layout_id, String is_checked,String price){
    	View ll = view.findViewById(layout_id);
    	CheckBox cb = (CheckBox) ll.findViewWithTag("service");
    	
    	if(is_checked.equals("1")){
    		
    		cb.setChecked(true);
    		ll.setVisibility(View.VISIBLE);
    	}else{
    		
    		cb.setChecked(false);
    		ll.setVisibility(View.GONE);
    	}
    	
    	TextView tv = (TextView) ll.findViewWithTag("price");
    	tv.setText(price);
    }
    
    
    /**
     * Cancel request: onPreExecute and onPostExecute run on the UI thread and switch Main's
     * loading state on and off around the network call made in doInBackground.
     */
    class CancelBookingTask extends AsyncTask<Void,Integer,String> {
             JSONObject json=new JSONObject();
             @Override
    		protected void onPreExecute() {
            	 super.onPreExecute();
            	 main.loading(true);              
           } 
             
             @Override
    		protected String doInBackground(Void... vo) {
            	 F.l("CancelBookingTask.......");
     				String res=null;
     				try {
     					// Body as sent:
     					// {"type":"obj","obj":{"pet_book_id":<id>,"pet_book_status":"1","pet_book_canceled":"1","f":"pet_booking_cancel"}},
     					// with "f" inside "obj" beside the booking fields.
     					JSONObject data = new JSONObject();
     					
     					data.put("pet_book_id", now_book_id);
     					data.put("pet_book_status", "1");
     					data.put("pet_book_canceled", "1");
     					
     					data.put("f", "pet_booking_cancel");  
     					json.put("type", "obj");
     					json.put("obj", data);
     					// res stays null if building the JSON throws, and onPostExecute reads null
     					// as a failed request.
     					res=  F.Post( V.api_path,json);
     					
     				} catch (JSONException e) {
     					e.printStackTrace();
     					F.l("error and return null");
     				}
     				return res;                                 
             } 

            @Override
    		protected void onPostExecute(String result) { 
            	
    	    		main.loading(false);
    	    		// A failed request leaves the booking on screen.
    	    		if(result==null){
    	    			return;
    	    		}
    	    		
    	    		try {
    					JSONObject res = new JSONObject(result);                 
    					// The whole reply goes to main.fresh_data and then to cf.fresh_message
    					// before the "res" check, so any "mes" texts appear in a dialog even when
    					// the cancel did not go through.
    					main.fresh_data(res);
    					cf.fresh_message(res);
    					
    					JSONObject cres = res.optJSONObject("res");
    					// Only a reply holding a "res" object counts as done: the tab returns to
    					// Booking_list and the header to "main"; otherwise this view stays.
    					if(cres!=null){
    						
    							main.settab( "Booking_list" ); 
    							main.setheader("main");

    					}
  	
    				} catch (JSONException e) {
    					// A reply that does not parse leaves the screen as it is.
    					e.printStackTrace();
    					F.e(result);
    				}	
             }                
        }
	
}
