/*
 * Shows one vet's details. Each onCreateView reads the id stored under now_vet_id, which Vet_list
 * sets when a row is tapped. It then parses the stored vet_list object and uses
 * F.get_obj_by_key_id to pick the entry for that vet_id. From that entry it fills in the name,
 * phone, office hours and address, and loads the photo from the site path.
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
public class Vet extends Fragment {
	Image_Manager ImgM;
	Set set;
	Context actctx;
	CF cf;
	F f;
	Main main = (Main)getActivity();
	
	String phpf = "vet_list";
	JSONObject vet_json;
	String now_vet_id = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	// Setup runs here rather than in onCreate, so the id is read again each time the view is
    	// rebuilt and picks up a new selection.
    	actctx = getActivity();
		cf = new CF(actctx);
		set = new Set(actctx);
		now_vet_id = set.get("now_vet_id", null);
		ImgM = new Image_Manager(actctx);
    	View view = inflater.inflate(R.layout.vet, container, false);
    	
    	F.l("now_vet_id ="+set.get("now_vet_id", null));
    	try {
    		F.l("vet="+set.get(phpf, "{}"));
    		F.l(this.vet_json);
			JSONObject list = new JSONObject(set.get(phpf, "{}"));
			JSONObject vet_json = F.get_obj_by_key_id(list,"vet_id",now_vet_id);
			F.l("event_json="+vet_json);
			
			
			
			((TextView) view.findViewById(R.id.tit)).setText(vet_json.optString("vet_e_name"));
			((TextView) view.findViewById(R.id.tel)).setText(vet_json.optString("vet_tel1"));
			((TextView) view.findViewById(R.id.office_hour)).setText(vet_json.optString("vet_office_hour"));
			((TextView) view.findViewById(R.id.address)).setText(vet_json.optString("vet_e_address1"));

			ImgM.SetImageFromUrl(
					view.findViewById(R.id.vet_img), 
					actctx.getString(R.string.site_path)+"/"+vet_json.optString("vet_ph_src")
					);

			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	
    	
    	return view;
    	
    }
}
