/*
 * Drives the event screen through the app: each test logs in as the demo client, opens a list tab
 * and taps one row to reach the Event tab. It then checks the fields shown and what a control
 * sends out, either an answer stored in the server's attend table or a calendar intent.
 */
package com.dalberio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;

import org.junit.Test;

/** Events and news: list to detail, the invitation, and the calendar. */
public class EventTest extends AppRunner {

	/**
	 * Shared path of both tests; index counts the list's child views from 0.
	 */
	void openEvent(String list, int index) {
		loginDemo();
		open(list);
		((LinearLayout) view(R.id.list)).getChildAt(index).performClick();
		awaitTab("Event");
	}

	@Test
	public void eventFromTheListShowsItsTimesAndAnsweringPostsOnce() {
		openEvent("Event_list", 1);
		assertEquals("Grooming Workshop", text(R.id.tit));
		assertEquals("02-08-2027 10:00", text(R.id.from));
		assertEquals("02-08-2027 12:30", text(R.id.to));
		assertEquals("8 Harbour Road", text(R.id.address));
		assertEquals("Event", main.getmTabHost().getCurrentTabTag());
		// No answer is stored before the spinner changes, so the count after it shows exactly one
		// post.
		assertEquals(0, api.table("attend").length());

		select(R.id.event_response, 1);
		awaitTab("Home");
		assertEquals(1, api.table("attend").length());
		assertEquals("1", api.table("attend").optString("1/2"));
	}

	@Test
	public void newsOpensItsEventAndTheCalendarGetsItsTimesAndAddress() throws Exception {
		openEvent("News", 0);
		assertEquals("Summer Dog Party", text(R.id.tit));
		click(R.id.add_to_cal);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, intent.getAction());
		// Parsed in the JVM's default time zone, giving the epoch milliseconds the intent is
		// expected to carry.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(sdf.parse("2027-07-10 14:00:00").getTime(), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(sdf.parse("2027-07-10 18:00:00").getTime(), intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertEquals("Central Park Lawn", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
	}
}
