/*
 * Tests the dog diary. Before the login, openDiaryList adds a second dog, Max, and two entries to
 * the server, so the lists loaded at login include them. The tests read the list rows' titles to
 * check the year and dog filters. They save a new entry with a gallery picture, and edit and
 * delete an existing entry. They also check that a stale stored list and a failed save both leave
 * the screens as they were.
 */
package com.dalberio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.ApiServer;

/** The dog diary: the filtered list, a new entry with a picture, and view, edit and delete. */
public class DiaryTest extends AppRunner {

	List<String> titles() {
		// Holds the tit text of each row in list order.
		List<String> titles = new ArrayList<String>();
		LinearLayout list = (LinearLayout) view(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tit)).getText().toString());
		}
		return titles;
	}

	void openDiaryList() throws Exception {
		// Max is dog 2 of client 1. Beach day belongs to dog 1 and is dated 2024, and Max at the
		// vet belongs to dog 2 and is dated 2025.
		api.table("pets").put("2", new JSONObject().put("pet_id", "2").put("pet_client_id", "1").put("pet_name", "Max"));
		api.table("diaries").put("2", new JSONObject().put("pet_diary_id", "2").put("pet_diary_pet_id", "1").put("pet_diary_name", "Beach day").put("pet_diary_dt", "2024-08-20"));
		api.table("diaries").put("3", new JSONObject().put("pet_diary_id", "3").put("pet_diary_pet_id", "2").put("pet_diary_name", "Max at the vet").put("pet_diary_dt", "2025-01-05"));
		loginDemo();
		tagged("Diary_list").performClick();
		awaitTab("Diary_list");
	}

	void openNewDiary() throws Exception {
		openDiaryList();
		// The new diary button is tagged with the first dog once the dogs load; before that there
		// is no dog for the form.
		await("the first dog", () -> view(R.id.new_diary_text).getTag() != null);
		click(R.id.new_diary);
		awaitTab("Diary");
	}

	/** Opens the entry "Beach day" (id 2) on Diary_e. */
	void openBeachDay() throws Exception {
		openDiaryList();
		await("the entries", () -> titles().size() == 2);
		((LinearLayout) view(R.id.list)).getChildAt(1).performClick();
		awaitTab("Diary_e");
	}

	@Test
	public void listShowsOnlyTheChosenDogsEntriesOfTheSelectedYear() throws Exception {
		openDiaryList();
		await("the first dog's entries", () -> titles().equals(List.of("First bath", "Beach day")));
		assertEquals("New diary with Coco", text(R.id.new_diary_text));
		// Year position 3 keeps Beach day and leaves out First bath.
		select(R.id.year_spinner, 3);
		assertEquals(List.of("Beach day"), titles());
		// The second head switches to Max, who has no entry in that year, and position 2 then
		// shows his 2025 entry.
		click(R.id.dog_head2);
		assertEquals(List.of(), titles());
		select(R.id.year_spinner, 2);
		assertEquals(List.of("Max at the vet"), titles());
	}

	@Test
	public void newEntryWithAPictureFromTheGalleryIsSavedAndListed() throws Exception {
		openNewDiary();
		assertEquals("Coco", text(R.id.pet_name));
		type(R.id.title, "Park walk");
		type(R.id.content, "Chased a ball");
		click(R.id.upload);
		Uri picked = Uri.fromFile(jpeg(sdPath("picked.jpg")));
		// The picked file is copied to temp_diary.jpg, and the typed title and content survive
		// Main's stop and restart around the result.
		answer(Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(sdPath("temp_diary.jpg"), view(R.id.diary_camera).getTag());
		assertEquals("Park walk", text(R.id.title));
		assertEquals("Chased a ball", text(R.id.content));
		// pickDate counts months from 1, so this is 14 September, which is sent as "2025-09-14".
		pickDate(view(R.id.date), 2025, 9, 14);
		click(R.id.save);
		awaitTab("Diary_list");
		await("the new entry", () -> titles().contains("Park walk"));
		// Id 4 follows entries 2 and 3, which were added above.
		JSONObject saved = api.table("diaries").optJSONObject("4");
		assertEquals("2025-09-14", saved.optString("pet_diary_dt"));
		assertEquals("1", saved.optString("pet_diary_pet_id"));
		// The picture goes up after the entry is saved, so the upload is awaited on its own.
		await("the picture upload", () -> api.upload(api.table("diaries").optJSONObject("4").optString("pet_diary_ph_src")) != null);
	}

	@Test
	public void entryIsShownEditedAndDeleted() throws Exception {
		openBeachDay();
		assertEquals("Beach day", text(R.id.title));
		assertEquals("20-08-2024", text(R.id.date));

		click(R.id.edit);
		awaitTab("Diary");
		assertEquals("Beach day", text(R.id.title));
		// The text holds &, + and %, and it must reach the server unchanged.
		type(R.id.content, "Sand & sea + 100% fun");
		click(R.id.save);
		awaitTab("Diary_list");
		assertEquals("Sand & sea + 100% fun", api.table("diaries").optJSONObject("2").optString("pet_diary_des"));

		await("the entries", () -> titles().size() == 2);
		((LinearLayout) view(R.id.list)).getChildAt(1).performClick();
		awaitTab("Diary_e");
		click(R.id.delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Deleting asks first, and only the positive button of that alert goes on.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitTab("Diary_list");
		assertFalse(api.table("diaries").has("2"));
		await("the list without it", () -> titles().equals(List.of("First bath")));
	}

	@Test
	public void anEntryGoneFromTheListLeavesDiaryEAndTheEditFormAsTheyAre() throws Exception {
		openBeachDay();
		JSONObject list = new JSONObject(main.set.get("diary_list", "{}"));
		list.remove("2");
		// With entry 2 gone from the stored diary_list, a pause and resume must not clear the
		// entry shown or break the edit form.
		main.set.put("diary_list", list.toString());
		controller.pause().resume();
		idle();
		assertEquals("20-08-2024", text(R.id.date));
		click(R.id.edit);
		awaitTab("Diary");
		assertEquals("Coco", text(R.id.pet_name));
	}

	@Test
	public void aSaveThatCannotReachTheServerKeepsTheForm() throws Exception {
		openNewDiary();
		type(R.id.title, "Park walk");
		// With the server stopped the save fails, and the wait ends when the loading dialog is
		// dismissed.
		ApiServer.stop();
		click(R.id.save);
		await("the failed save", () -> main.loading_dialog == null);
		// a device without a mobile radio, its wifi off
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
		// Wifi is set as disconnected and there is no mobile network, so the second save runs with
		// no network at all.
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		click(R.id.save);
		await("the save without a network", () -> main.loading_dialog == null);
		// Both failed saves leave the Diary form open with the typed title.
		assertEquals("Diary", main.getmTabHost().getCurrentTabTag());
		assertEquals("Park walk", text(R.id.title));
	}
}
