/*
 * Detail screen for one pet kind. It takes the id stored under "now_pet_kind_id" (Breed_list
 * stores it on a tap) and finds the matching entry in the "pet_kind" JSON from the Set store by
 * its pet_kind_id field. It then copies the kind's two names and its male and female height and
 * weight ranges into the layout's text views. Everything happens in onCreateView, so each new view
 * shows the kind picked last.
 */
package com.dalberio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.F;
import com.lib.Image_Manager;
import com.lib.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Breed extends Fragment {
	Context actctx;
	CF cf;
	F f;
	Set set;
	JSONObject pet_kind_json;
	Main main = (Main)getActivity();
	Image_Manager ImgM;
	String now_pet_kind_id=null;
	/**
	 * Store key shared with Breed_list, which lists the same data.
	 */
	String phpf="pet_kind";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	F.l("tab:event");
    	actctx=getActivity();
		cf=new CF(actctx);
        set = new Set(actctx);
        now_pet_kind_id= set.get("now_pet_kind_id",null);
        ImgM = new Image_Manager(actctx);

    	View view = inflater.inflate(R.layout.pet_kind, container, false);
    	
    	F.l("now_pet_kind_id ="+ set.get("now_pet_kind_id",null)  );
    	
    	try {
    		F.l("pet_kind="+ set.get(phpf, "{}") );
            // With nothing stored, the "{}" default gives an empty object, so the lookup below has
            // nothing to match.
            JSONObject list = new JSONObject(    set.get(phpf, "{}")   );
            JSONObject pet_kind_json = F.get_obj_by_key_id(list, "pet_kind_id", now_pet_kind_id);
            
            F.l("pet_kind_json="+pet_kind_json);
           
            ((TextView) view.findViewById(R.id.tit)).setText( pet_kind_json.optString("pet_kind_e_name") );

      
            ((TextView) view.findViewById(R.id.ctit)).setText( pet_kind_json.optString("pet_kind_c_name") );
            ((TextView) view.findViewById(R.id.m_tall)).setText(pet_kind_json.optString("pet_kind_m_tall_min"));
            ((TextView) view.findViewById(R.id.m_tall2)).setText( pet_kind_json.optString("pet_kind_m_tall_max"));
            ((TextView) view.findViewById(R.id.m_weight)).setText( pet_kind_json.optString("pet_kind_m_weight_min") );
            ((TextView) view.findViewById(R.id.m_weight2)).setText( pet_kind_json.optString("pet_kind_m_weight_max") );
            
           
            ((TextView) view.findViewById(R.id.f_tall)).setText( pet_kind_json.optString("pet_kind_f_tall_min") );
            ((TextView) view.findViewById(R.id.f_tall2)).setText( pet_kind_json.optString("pet_kind_f_tall_max") );
            ((TextView) view.findViewById(R.id.f_weight)).setText( pet_kind_json.optString("pet_kind_f_weight_min") );
            ((TextView) view.findViewById(R.id.f_weight2)).setText( pet_kind_json.optString("pet_kind_f_weight_max") );
            
           
    	} catch (JSONException e) {
    		// A parse failure stops the filling, and the view is returned with the texts its
    		// layout defines.
    		e.printStackTrace();
    	}
    	
    	return view;
    }


	  
}
