package com.lib;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

@SuppressLint("ValidFragment")
public class TimePickerFragment extends DialogFragment
                            implements TimePickerDialog.OnTimeSetListener {

	 View tv;
    public TimePickerFragment(View v){
    	tv=v;
    	
    }
	
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
    	
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                false);
    }

    @Override
    @SuppressLint("SimpleDateFormat")
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
       
    	final Calendar c = Calendar.getInstance();
        c.set(Calendar.MINUTE, minute);
    	c.set(Calendar.HOUR_OF_DAY, hourOfDay);
    	String apm = c.get(Calendar.AM_PM)==Calendar.AM?"am":"pm";
    	
    	// The text shows 12-hour time, e.g. "12:05 pm"; the tag keeps 24-hour time with seconds fixed at 00, e.g. "21:5:00"; tv must not be
    	// null. It is set before the text, so that a watcher of the text reads the new time.
    	tv.setTag(c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE)+":00");
    	
    	if(tv instanceof TextView){
    		((TextView)tv).setText((c.get(Calendar.HOUR)==0?12:c.get(Calendar.HOUR))+":"+String.format("%02d", c.get(Calendar.MINUTE))+" "+apm);    		
    	}else if(tv instanceof EditText){
    		((EditText)tv).setText((c.get(Calendar.HOUR)==0?12:c.get(Calendar.HOUR))+":"+String.format("%02d", c.get(Calendar.MINUTE))+" "+apm);
    	}
    	
    	
    	
    	
    }
}
