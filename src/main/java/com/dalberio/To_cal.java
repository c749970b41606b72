/*
 * Opens the device calendar's event editor, filled in from one event JSON object. The constructor
 * prepares an ACTION_EDIT intent for the event item type; start() adds the title, description,
 * begin and end times and location, then launches it. Times are parsed as "yyyy-MM-dd HH:mm:ss" in
 * the device's default time zone.
 */
package com.dalberio;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.lib.F;
import com.lib.Set;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

class To_cal {

	String s;
	JSONObject obj = new JSONObject();
    Set set;
    Context actctx;
    Intent intent;
    Calendar cal;

    
	To_cal(Set set,JSONObject event_json,Context actctx) {
		this.set = set;
		obj = event_json;
		this.actctx = actctx;
		
		intent = new Intent(Intent.ACTION_EDIT);
		// NEW_TASK lets startActivity run from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("vnd.android.cursor.item/event");
		cal = Calendar.getInstance(); 
		
	}

	

	public void start() {

		try {
			// getString throws when event_e_name is missing, which skips every extra after it.
			intent
					.putExtra(Events.TITLE, obj.getString("event_e_name"));
			intent.putExtra(Events.DESCRIPTION, obj
					.optString("event_e_des")); // 내용
			
			String from = obj.optString("event_from");
			String to = obj.optString("event_to");
			F.l("from:"+from);
			F.l("to:"+to);

			
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			
			// The one Calendar is reused, so the begin time must be read before the end string is
			// parsed into it.
			cal.setTime(sdf.parse(from));	        
			
			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
	        cal.setTime(sdf.parse(to));
			
			intent.putExtra(
					CalendarContract.EXTRA_EVENT_END_TIME,
					cal.getTimeInMillis());

			intent.putExtra(Events.EVENT_LOCATION, obj.optString("event_e_address1")); // 장소



		} catch (Exception e) {
			// the editor is still opened with whatever extras were set
		}

		actctx.startActivity(intent);

	}

}
