/*
 * Builds a list of shop rows from a JSON object kept in set under the key "shop_list", then starts
 * a ListTask with the same key. Each row shows a name and a phone number. Tapping a row stores
 * that shop's id under "now_shop_id" and switches the host activity's tab host to the "Shop" tab.
 */
package com.dalberio;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.F;
import com.lib.Set;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop_list extends Fragment{
	Set set;
	Context actctx;
	CF cf;
	F f;
	Main main = (Main)getActivity();
	
	String phpf = "shop_list";
	JSONObject list;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		actctx = getActivity();
		cf = new CF(actctx);
		
		
		set = new Set(actctx);		
		F.l(set);
		
		f = new F(actctx);
		
        
	}
	@Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	final View view = inflater.inflate(R.layout.shop_list, container, false);
    	LinearLayout listll =(LinearLayout) view.findViewById(R.id.list);
    	
    	try {
			// The stored string is parsed as an object whose values are the shop entries; "{}" is
			// passed as the default, which gives no rows, and a string that is not valid JSON
			// lands in the catch below, leaving the list empty.
			list = new JSONObject(set.get(phpf, "{}"));
			Iterator<String> iter = list.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				final JSONObject cell = list.optJSONObject(key);
				// optJSONObject gives null for values that are not objects, so such entries add no
				// row.
				if(cell!=null){
					// With a null parent, the layout params on the cell's root are ignored, and
					// addView then applies the LinearLayout's defaults.
					RelativeLayout	v = (RelativeLayout) inflater.inflate(R.layout.shop_cell, null);
					((TextView) v.findViewById(R.id.tit)).setText(cell.optString("shop_e_name"));
					((TextView) v.findViewById(R.id.tel)).setText(cell.optString("shop_tel1"));
					v.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							set.put("now_shop_id",cell.optString("shop_id"));
							((Main)getActivity()).getmTabHost().setCurrentTabByTag("Shop");
						}
					});
					listll.addView(v);
				}				
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	// The task starts only after the rows are built, so this screen shows what was already
    	// stored when the view was created.
    	new ListTask(set,phpf,actctx).execute();
    			
	
    	return view;
    	
    }
}
