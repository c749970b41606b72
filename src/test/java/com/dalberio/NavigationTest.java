/*
 * Taps through the app's footer, the Home, Useful and Setting menus and the shop, vet and breed
 * lists, checking the tab or activity each tap reaches. Separate activities are checked through
 * the next started intent, which is built into an activity to read the URL its web view loaded.
 * One test removes the picture folder so that a shop download fails and is fetched again. Another
 * stops the server and requires each action to end its loading dialog without leaving the screen.
 */
package com.dalberio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.ApiServer;

/** The footer's links, the home menu, Useful and Setting, and the lists of shops, vets and breeds. */
public class NavigationTest extends AppRunner {

	/**
	 * Used for both Act_News and Terms, so both are expected to hold their web view under
	 * R.id.term_web_view.
	 */
	String loaded(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.term_web_view)).getLastLoadedUrl();
	}

	@Test
	public void footerOpensNewsAboutAndTerms() {
		// Runs without loginDemo, so these taps are checked in the app's starting state.
		click(R.id.fot_news_btn);
		Intent news = shadowOf(main).getNextStartedActivity();
		assertEquals(Act_News.class.getName(), news.getComponent().getClassName());
		assertEquals(main.getString(R.string.news_url), loaded(Robolectric.buildActivity(Act_News.class, news).setup().get()));

		click(R.id.fot_terms_btn);
		Intent terms = shadowOf(main).getNextStartedActivity();
		assertEquals(Terms.class.getName(), terms.getComponent().getClassName());
		assertEquals(main.getString(R.string.terms_url), loaded(Robolectric.buildActivity(Terms.class, terms).setup().get()));

		click(R.id.fot_about_btn);
		awaitTab("About");
		assertEquals(main.getString(R.string.about_url), shadowOf((WebView) view(R.id.about_web_view)).getLastLoadedUrl());
	}

	@Test
	public void homeMenuReachesItsSixScreens() {
		loginDemo();
		for (String tag : new String[] { "Diary_list", "Event_list", "Booking_list", "Useful", "Setting", "Pet_e" }) {
			// Each menu item is tapped from Home, so the loop returns there before every tag.
			open("Home");
			tagged(tag).performClick();
			awaitTab(tag);
		}
		// Pet_e is the last tag, so its screen is current here.
		assertTrue("the dog screens show the pet footer", main.fot_pet.isShown());
		assertFalse(main.fot_main.isShown());
		open("Home");
		assertTrue("other screens bring the main footer back", main.fot_main.isShown());
	}

	@Test
	public void usefulListsShopsVetsAndBreedsToTheirDetails() {
		loginDemo();
		String[][] places = { { "Shop_list", "Shop", "Harbour Shop" }, { "Vet_list", "Vet", "Night Vet" }, { "Breed_list", "Breed", "Labrador" } };
		for (String[] place : places) {
			open("Useful");
			tagged(place[0]).performClick();
			awaitTab(place[0]);
			LinearLayout list = (LinearLayout) view(R.id.list);
			// Index 1 below is the second row, so each list needs at least two.
			assertTrue(list.getChildCount() >= 2);
			list.getChildAt(1).performClick();
			awaitTab(place[1]);
			assertEquals(place[2], text(R.id.tit));
		}
		// These fields belong to the last detail opened, the Breed screen for Labrador.
		assertEquals("拉布拉多", text(R.id.ctit));
		assertEquals("57", text(R.id.m_tall));
	}

	@Test
	public void aShopPictureThatFailedToDownloadIsFetchedAgain() throws Exception {
		loginDemo();
		// With the folder gone, the first Shop picture download fails; the folder is made again
		// only after that task has finished.
		File folder = new File(sdPath("img"));
		for (File f : folder.listFiles()) {
			f.delete();
		}
		folder.delete();
		main.set.put("now_shop_id", "2");
		ThreadPoolExecutor pool = (ThreadPoolExecutor) tasks;
		// Completed-task count before opening Shop; any rise means the download task has ended.
		long done = pool.getCompletedTaskCount();
		open("Shop");
		await("the failed download", () -> pool.getCompletedTaskCount() > done);
		folder.mkdirs();
		// Leaving and reopening Shop must start the download again, now that the folder exists.
		open("Home");
		open("Shop");
		await("the picture", () -> ((ImageView) view(R.id.shop_img)).getDrawable() != null);
	}

	/** Waits for the request just started to end, on the same tab. */
	void stays(String tag) {
		await("the failed request on " + tag, () -> main.loading_dialog == null);
		assertEquals(tag, main.getmTabHost().getCurrentTabTag());
	}

	@Test
	public void withTheSiteDownEachScreenStaysAsItWas() throws Exception {
		// Added before login so that Booking_list has a row 0 to open once the server is stopped.
		api.table("bookings").put("1", new JSONObject().put("pet_book_id", "1").put("pet_book_pet_id", "1").put("pet_book_service_type", "1")
				.put("pet_book_shop_id", "2").put("pet_book_user_id", "1").put("pet_book_book_dt", "2027-03-03 12:05:00"));
		loginDemo();
		// From here every request fails; each step below must close its loading dialog and keep
		// the current tab.
		ApiServer.stop();
		open("Booking_list");
		((LinearLayout) view(R.id.list)).getChildAt(0).performClick();
		awaitTab("Booking_view");
		click(R.id.revoke);
		stays("Booking_view");
		open("Event_list");
		((LinearLayout) view(R.id.list)).getChildAt(1).performClick();
		awaitTab("Event");
		select(R.id.event_response, 1);
		stays("Event");
		open("Client");
		click(R.id.save);
		stays("Client");
		open("Pet");
		type(R.id.et_name_of_dog, "Rex");
		click(R.id.save_pet_btn);
		stays("Pet");
		open("Booking_edit");
		select(R.id.breed_sp, 1);
		pickDate(view(R.id.date_btn), 2027, 3, 3);
		// With no answer from the server, picking a date leaves the beautician spinner with a
		// single entry.
		assertEquals(1, ((Spinner) view(R.id.beauty_sp)).getCount());
		assertEquals("Booking_edit", main.getmTabHost().getCurrentTabTag());
		click(R.id.header_logout);
		awaitTab("Logout");
		login("demo@example.com", "demo1234");
		stays("Logout");
		open("Forget");
		click(R.id.reset_pw_button);
		stays("Forget");
		open("Signup");
		click(R.id.signup_button);
		stays("Signup");
	}

	@Test
	public void settingOpensTheProfile() {
		loginDemo();
		open("Setting");
		tagged("Client").performClick();
		awaitTab("Client");
		assertEquals("demo@example.com", ((TextView) view(R.id.email)).getText().toString());
	}
}
