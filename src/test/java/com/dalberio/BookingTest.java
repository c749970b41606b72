/*
 * Tests the booking form, reached from Booking_list, after a demo login. The helpers fill a fixed
 * breed, shop, date and time, then pick from the beautician and stylist spinners once the free
 * beauticians load. The tests check the quotation as choices change, and the messages on an empty
 * save. They also follow a booking through the list, the view and revoking, and check that a
 * booked beautician is left out and that a slot the server refuses keeps the form open.
 */
package com.dalberio;

import static org.junit.Assert.*;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;

/** Bookings: the new booking form, its checks, the list, the view and revoking. */
public class BookingTest extends AppRunner {

	/**
	 * The booking list opens from its tagged view on Home; the new booking form opens from that
	 * list.
	 */
	void openNewBooking() {
		loginDemo();
		tagged("Booking_list").performClick();
		awaitTab("Booking_list");
		click(R.id.new_booking_edit);
		awaitTab("Booking_edit");
	}

	/**
	 * Each service row holds a check box tagged "service".
	 */
	CheckBox service(int row) {
		return (CheckBox) view(row).findViewWithTag("service");
	}

	void pickTime(int hour, int minute) {
		click(R.id.time_btn);
		// picker() looks for the fragment tag "datePicker", so the time picker must be shown under
		// that same tag.
		TimePickerDialog dialog = (TimePickerDialog) picker().getDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	String beauticians() {
		Spinner sp = (Spinner) view(R.id.beauty_sp);
		String s = "";
		for (int i = 0; i < sp.getCount(); i++) {
			// Each entry is followed by ";", as in "Amy   $20;".
			s += sp.getItemAtPosition(i) + ";";
		}
		return s;
	}

	/** Poodle, Harbour Shop, 3 March 2027 at 12:05. */
	void fillSlot() {
		select(R.id.breed_sp, 1);
		select(R.id.shop_sp, 2);
		pickDate(view(R.id.date_btn), 2027, 3, 3);
		pickTime(12, 5);
	}

	/** The slot above with Amy and the senior stylist. */
	void fillBooking() {
		fillSlot();
		// The free beauticians load only after the slot is complete, so the spinner is read once
		// Amy appears.
		await("the free beauticians", () -> beauticians().contains("Amy"));
		select(R.id.beauty_sp, 1);
		select(R.id.stylist_sp, 1);
	}

	@Test
	public void breedFillsPricesAndListsAndTheQuotationFollowsTheChoices() {
		openNewBooking();
		select(R.id.breed_sp, 1);
		// The quotation adds up the chosen prices: bathing $120 gives 120, trimming makes it 200,
		// and the senior stylist ($50) and Ben ($20) at position 2 bring it to 270.
		assertEquals("$120", ((android.widget.TextView) view(R.id.bathing).findViewWithTag("price")).getText().toString());
		assertEquals("Senior stylist     $50", ((Spinner) view(R.id.stylist_sp)).getItemAtPosition(1));
		assertEquals("On-duty beautician   $0;Amy   $20;Ben   $20;", beauticians());
		assertEquals("around $120.0", text(R.id.quotation));
		service(R.id.trimming).setChecked(true);
		assertEquals("around $200.0", text(R.id.quotation));
		select(R.id.stylist_sp, 1);
		select(R.id.beauty_sp, 2);
		assertEquals("around $270.0", text(R.id.quotation));
	}

	@Test
	public void savingWithoutShopDateTimeOrBreedShowsTheMessagesAndPostsNothing() {
		openNewBooking();
		// Waiting for the dog makes shop, date, time and breed the only missing fields.
		await("the first dog", () -> view(R.id.booking_dog).getTag() != null);
		click(R.id.save);
		awaitAlert("Please select a shop");
		// A single alert holds all four messages.
		assertTrue(alert().contains("Please enter a date"));
		assertTrue(alert().contains("Please enter a time"));
		assertTrue(alert().contains("Please select a breed"));
		idle();
		// The checks stop the save before anything is posted.
		assertEquals(0, api.table("bookings").length());
		assertEquals("Booking_edit", main.getmTabHost().getCurrentTabTag());
	}

	@Test
	public void fullBookingIsListedShownWithItsStylistTierAndRevoked() throws Exception {
		openNewBooking();
		fillBooking();
		// 12:05 is shown as "12:05 pm".
		assertEquals("12:05 pm", text(R.id.time));
		click(R.id.save);
		awaitTab("Booking_list");
		JSONObject saved = api.table("bookings").optJSONObject("1");
		// The date and time are sent as yyyy-MM-dd HH:mm:ss.
		assertEquals("2027-03-03 12:05:00", saved.optString("pet_book_book_dt"));
		// Stylist position 1, the senior stylist, is sent as the flag "1", and Amy as user id 1.
		assertEquals("1", saved.optString("pet_book_is_senior_stylist"));
		assertEquals("1", saved.optString("pet_book_user_id"));
		await("the booking in the list", () -> ((LinearLayout) view(R.id.list)).getChildCount() == 1);
		// The list row shows 120 for bathing plus 50 for the stylist plus 20 for Amy, which is
		// $190.0.
		assertEquals("$190.0", text(R.id.quotation));

		((LinearLayout) view(R.id.list)).getChildAt(0).performClick();
		awaitTab("Booking_view");
		assertEquals("Coco", text(R.id.booking_dog));
		assertEquals("Senior stylist", text(R.id.stylist));
		assertEquals("50", text(R.id.stylist_price));
		assertEquals("Amy", text(R.id.beautician));
		assertEquals("Harbour Shop", text(R.id.shop));
		assertEquals("03-03-2027 12:05", text(R.id.time));

		click(R.id.revoke);
		awaitTab("Booking_list");
		// Revoking sets pet_book_canceled and keeps the row on the server, while the list leaves
		// the booking out.
		assertEquals("1", api.table("bookings").optJSONObject("1").optString("pet_book_canceled"));
		assertEquals(0, ((LinearLayout) view(R.id.list)).getChildCount());
	}

	@Test
	public void aBeauticianAlreadyBookedThenIsLeftOutOfTheListAndHerBookingStillShowsHer() {
		openNewBooking();
		fillBooking();
		click(R.id.save);
		awaitTab("Booking_list");
		click(R.id.new_booking_edit);
		awaitTab("Booking_edit");
		fillSlot();
		// Amy holds this exact slot already, so only the on-duty beautician and Ben are left.
		await("the free beauticians", () -> beauticians().equals("On-duty beautician   $0;Ben   $20;"));
		select(R.id.beauty_sp, 1);
		click(R.id.save);
		awaitTab("Booking_list");
		// Ben, at position 1 now, is sent as user id 2.
		assertEquals("2", api.table("bookings").optJSONObject("2").optString("pet_book_user_id"));
		await("both bookings in the list", () -> ((LinearLayout) view(R.id.list)).getChildCount() == 2);
		((LinearLayout) view(R.id.list)).getChildAt(0).performClick();
		awaitTab("Booking_view");
		// The first row is the first booking, which still names Amy even though she is no longer
		// offered for the slot.
		assertEquals("Amy", text(R.id.beautician));
	}

	@Test
	public void aBookingTheServerRefusesStaysOnTheForm() throws Exception {
		openNewBooking();
		fillBooking();
		// Puts a booking for Amy at the same time straight into the server table, after the form
		// listed her as free, so the server refuses the save.
		api.table("bookings").put("9", new JSONObject().put("pet_book_id", "9").put("pet_book_pet_id", "1").put("pet_book_user_id", "1")
				.put("pet_book_book_dt", "2027-03-03 12:05:00"));
		click(R.id.save);
		awaitAlert("The beautician is not free then");
		assertEquals("Booking_edit", main.getmTabHost().getCurrentTabTag());
	}
}
