/*
 * Starts the camera screen on its own with a path extra and taps capture. It checks that the
 * picture file exists under the app folder, that the result is RESULT_OK and that the screen
 * finishes.
 */
package com.dalberio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lib.Custom_CameraActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CameraTest extends AppRunner {

	@Test
	public void cameraScreenWritesItsFileAndReturnsIt() {
		Intent intent = new Intent(main, Custom_CameraActivity.class).putExtra("path", "temp_pet.jpg");
		Custom_CameraActivity camera = Robolectric.buildActivity(Custom_CameraActivity.class, intent).setup().get();
		camera.findViewById(R.id.button_capture).performClick();
		assertTrue(new File(sdPath("temp_pet.jpg")).exists());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertTrue(camera.isFinishing());
	}
}
