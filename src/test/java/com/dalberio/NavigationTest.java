package com.dalberio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The footer's links, the home menu, Useful and Setting, and the lists of shops, vets and breeds. */
public class NavigationTest extends AppRunner {

	String loaded(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.term_web_view)).getLastLoadedUrl();
	}

	@Test
	public void footerOpensNewsAboutAndTerms() {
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
			open("Home");
			tagged(tag).performClick();
			awaitTab(tag);
		}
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
			assertTrue(list.getChildCount() >= 2);
			list.getChildAt(1).performClick();
			awaitTab(place[1]);
			assertEquals(place[2], text(R.id.tit));
		}
		assertEquals("拉布拉多", text(R.id.ctit));
		assertEquals("57", text(R.id.m_tall));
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
