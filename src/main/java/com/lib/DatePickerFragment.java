/*
 * A date picker dialog bound to one text view: it opens on the date the view shows, or on today,
 * and writes the chosen date back in the same dd-MM-yyyy form.
 */
package com.lib;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment
                            implements DatePickerDialog.OnDateSetListener {

	/**
	 * It is cast to TextView each time it is used, so the view passed in must be one.
	 */
	View tv;
	// The form the screens show and F.DMY2YMD turns into yyyy-MM-dd for the API.
	SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

    public DatePickerFragment(View v){
    	tv=v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Opens on the date already in the view, or on today
        final Calendar c = Calendar.getInstance();
        try {
        	// Any text that does not parse as dd-MM-yyyy, an empty view included, throws
        	// ParseException and leaves the calendar on today.
        	c.setTime(sdf.parse(((TextView)tv).getText().toString()));
        } catch (ParseException e) {
        	F.l("no date in the view, today is used");
        }
        // Calendar.MONTH counts from 0, as the dialog does, so it is passed on unchanged.
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
    	final Calendar c = Calendar.getInstance();
    	// The month arrives 0-based: 7 August 1995 comes as (1995, 7, 7) and is shown as
    	// "07-08-1995".
    	c.set(year, month, day);
    	((TextView)tv).setText(sdf.format(c.getTime()));
    }
}
