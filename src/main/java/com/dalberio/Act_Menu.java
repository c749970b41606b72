/*
 * Menu fragment: each menu item in the layout is found by its tag and, when tapped, switches the
 * tabs of the hosting Main activity. Five items pass their own tag to Main.settab, so each of
 * those tags must equal a tab name. The "Pet_e" item first clears now_pet_e_id and sets
 * now_pet_from_home to "1" in the Set store, then selects its tab on the TabHost directly. The
 * view also asks the window to keep the soft keyboard hidden.
 */
package com.dalberio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lib.F;
import com.lib.Image_Manager;
import com.lib.Set;

public class Act_Menu extends Fragment {
	Context actctx;
	CF cf;
	F f;
	Set set;
	Image_Manager ImgM;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actctx = getActivity();
		cf=new CF(actctx);
		set = new Set(actctx);
	}

	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View view = inflater.inflate(R.layout.menu, container, false);
    	
    	// The layout must hold a view with each of these tags, because findViewWithTag finds
    	// nothing for a missing tag and the listener below is set on the result.
    	String[] tags={"Diary_list","Event_list","Booking_list","Useful","Setting"};
    	
    	final int size=tags.length;
    	for(int i=0;i<size;i++){ 
    		// A final copy per pass, so each listener keeps the tag of its own item.
    		final String tag=tags[i];
    		View item=view.findViewWithTag(tag);

    		
    		item.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                	Main main = (Main)getActivity();
                	main.settab( tag ); 
                }  
            });
    	}
    	
    	
    	
    	View item=view.findViewWithTag("Pet_e");
		item.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	set.put("now_pet_e_id", "");
            	set.put("now_pet_from_home", "1");
            	
            	((Main)getActivity()).getmTabHost().setCurrentTabByTag("Pet_e");
            }  
        });

    	((Activity) actctx).getWindow().setSoftInputMode(  
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN  
            );

    	return view;
    }

}
