/*
 * Shows the password-reset form and runs a Reset_Task with this fragment and its view on each tap
 * of the reset button. Reset_Task reads the email field from the view and uses main and cf from
 * this fragment, so both must be set before the tap: cf in onCreate and main in onCreateView.
 */
package com.dalberio;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.lib.F;

public class Forget extends Fragment {

	CF cf;
	Context actctx;
	F f;
	Main main;
	  
	public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
		
		actctx=getActivity();
		cf=new CF(actctx);
		f=new F(actctx);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		final View view =	inflater.inflate(R.layout.activity_forget, container,false);
    		
		main=(Main) getActivity();
		
	  	view.findViewById(R.id.reset_pw_button).setOnClickListener( new OnClickListener(){
	 		public void onClick(View v){
	  				// A new task for each tap, so repeated taps send repeated requests.
	  				new Reset_Task(Forget.this,view).execute();
	  				
	 		}
		});
	  	 
		return view;
	}//end onCreateView

	 
}
