/*
 * Covers the demo client's dogs: Pet_e shows each dog on a head view whose tag is its record, and
 * the plus head gives an empty Pet form. Tests fill the form through fields, spinners and date
 * pickers, save it, and read the result back from the server's pets table, including a photo
 * uploaded after the save.
 */
package com.dalberio;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.Test;

/** The dogs: Pet_e shows them; Pet adds one with a photo and edits one. */
public class PetTest extends AppRunner {

	void openPetE() {
		loginDemo();
		tagged("Pet_e").performClick();
		awaitTab("Pet_e");
	}

	@Test
	public void petEShowsTheDogsDetailsNextShotAndHumanAge() {
		openPetE();
		// The head's tag is the dog's JSON record, here the demo client's first dog.
		assertEquals("Coco", ((JSONObject) view(R.id.dog_head1).getTag()).optString("pet_name"));
		click(R.id.dog_head1);
		assertEquals("Coco", text(R.id.et_name_of_dog));
		assertEquals("Poodle", text(R.id.breed));
		assertEquals("Female", text(R.id.sex));
		assertEquals("Farm Fresh", text(R.id.brand_sp));
		assertEquals("01-06-2025", text(R.id.next_shot));
		assertFalse(((CheckBox) tagged("promise_2")).isChecked());
		// Awaited rather than read at once, and checked only as digits, not as a value.
		await("the human age", () -> text(R.id.void14).matches("\\d+"));
	}

	@Test
	public void plusHeadAddsADogWithAPhotoUploadedAfterTheSave() throws Exception {
		openPetE();
		// the lists show their Chinese names, which the save turns back into ids
		main.set.put("language", "c");
		click(R.id.dog_head2);
		awaitTab("Pet");
		assertEquals("", text(R.id.et_name_of_dog));
		type(R.id.et_name_of_dog, "Rex");
		select(R.id.breed, 2);
		select(R.id.sex, 1);
		type(R.id.weight, "30");
		// Month arguments count from 1: 2022, 1, 9 shows as 09-01-2022 and is saved as 2022-01-09
		// below.
		pickDate(view(R.id.et_dog_dob), 2022, 1, 9);
		assertEquals("09-01-2022", text(R.id.et_dog_dob));
		pickDate(view(R.id.shot1), 2023, 4, 5);
		// A first shot on 05-04-2023 gives a next shot shown three years later, 05-04-2026.
		assertEquals("05-04-2026", text(R.id.next_shot));

		click(R.id.capture_btn);
		jpeg(sdPath("temp_pet.jpg"));
		answer(Activity.RESULT_OK, null);
		click(R.id.save_pet_btn);
		awaitTab("Pet_e");
		await("the new dog on the heads", () -> view(R.id.dog_head2).getTag() != null);
		// Coco holds key 1, so the new dog is read at key 2.
		JSONObject rex = api.table("pets").optJSONObject("2");
		assertEquals("Rex", rex.optString("pet_name"));
		assertEquals("2", rex.optString("pet_breed_type"));
		assertEquals("1", rex.optString("pet_sex_type"));
		assertEquals("2022-01-09", rex.optString("pet_dob"));
		// The photo goes up after the save, so ph_src stays empty until that upload lands.
		await("the photo upload", () -> !api.table("pets").optJSONObject("2").optString("pet_ph_src").equals(""));
		assertTrue(api.upload(rex.optString("pet_ph_src")).length > 0);
	}

	@Test
	public void aDogTappedOnThePetFormIsEditedAndThePlusHeadThenGivesAnEmptyFormForASecondDog() {
		openPetE();
		click(R.id.dog_head2);
		awaitTab("Pet");
		click(R.id.dog_head1);
		assertEquals("Coco", text(R.id.et_name_of_dog));
		click(R.id.dog_head2);
		// On the Pet tab the plus head clears the form in place, so the test waits on the empty
		// name.
		await("the plus head on Pet empties the form", () -> text(R.id.et_name_of_dog).equals(""));
		click(R.id.dog_head1);
		assertEquals("Pet", main.getmTabHost().getCurrentTabTag());
		assertEquals("Poodle", selected(R.id.breed));
		type(R.id.weight, "5");
		click(R.id.save_pet_btn);
		awaitTab("Pet_e");
		JSONObject coco = api.table("pets").optJSONObject("1");
		assertEquals("5", coco.optString("pet_weight"));
		assertEquals("1", coco.optString("pet_breed_type"));

		click(R.id.dog_head2);
		awaitTab("Pet");
		assertEquals("", text(R.id.et_name_of_dog));
		// An empty pet_id makes the save add a dog rather than edit Coco; the count of 2 and
		// Coco's kept name check that.
		assertEquals("", text(R.id.pet_id));
		type(R.id.et_name_of_dog, "Mochi");
		click(R.id.save_pet_btn);
		awaitTab("Pet_e");
		assertEquals(2, api.table("pets").length());
		assertEquals("Coco", api.table("pets").optJSONObject("1").optString("pet_name"));
	}
}
