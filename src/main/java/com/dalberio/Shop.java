/*
 * Shows one shop's details. The shop id and a JSON list are read from Set under fixed keys, the
 * list entry whose shop_id matches is found, and its fields fill the title, phone, office-hour and
 * address views, while Image_Manager loads the shop image.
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
public class Shop extends Fragment
{
	Context actctx;
	Set set;
	CF cf;
	F f;
	Main main=(Main) getActivity();
	Image_Manager ImgM;
	String phpf="shop_list";
	String now_shop_id=null;
	JSONObject shop_json;
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		 
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		actctx=getActivity();
		cf=new CF(actctx);
		set=new Set(actctx);
		// Null when no id was saved, so the lookup below is then asked to match a null id.
		now_shop_id=set.get("now_shop_id",null);
		ImgM=new Image_Manager(actctx);
		View ret = inflater.inflate(R.layout.shop, container, false);
		F.l("now_shop_id ="+set.get("now_shop_id",null));
		try {
			
			F.l("shop="+set.get(phpf,"{}"));
			// The "{}" fallback lets parsing succeed when no list is stored yet.
			JSONObject list=new JSONObject(set.get(phpf,"{}"));
			JSONObject shop_json=F.get_obj_by_key_id(list,"shop_id",now_shop_id);
			F.l("event_json="+shop_json);
			((TextView)ret.findViewById(R.id.tit)).setText(shop_json.optString("shop_e_name"));
			((TextView)ret.findViewById(R.id.tel)).setText(shop_json.optString("shop_tel1"));
			((TextView)ret.findViewById(R.id.office_hour)).setText(shop_json.optString("shop_office_hour"));
			((TextView)ret.findViewById(R.id.address)).setText(shop_json.optString("shop_e_address1"));
			F.l(shop_json);
			// The URL is the site_path string resource, a slash, then the entry's shop_ph_src.
			ImgM.SetImageFromUrl(ret.findViewById(R.id.shop_img),actctx.getString(R.string.site_path)+"/"+shop_json.optString("shop_ph_src"));
		} catch (JSONException e) {
			// On a parse error the views stay unfilled, but the inflated view is still returned.
			e.printStackTrace();
		}
		return ret;
	}
}
