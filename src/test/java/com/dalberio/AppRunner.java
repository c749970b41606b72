package com.dalberio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.ApiServer;

/** Starts the stub server on its seeded store and the app from Main, as the host would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppRunner {
	ApiServer api;
	ExecutorService tasks = Executors.newCachedThreadPool();
	ActivityController<Main> controller;
	Main main;

	@Before
	public void start() throws Exception {
		api = ApiServer.restart();
		// The tasks of this test's app run here; the ad rotation of an earlier test's app ends with it.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		idle();
	}

	@After
	public void stop() throws InterruptedException {
		if (!main.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		tasks.shutdownNow();
		// The tasks post their results now, before the looper is reset, and not into the next test.
		tasks.awaitTermination(30, TimeUnit.SECONDS);
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Runs the main looper until the condition holds, while the tasks answer from the server. */
	void await(String what, BooleanSupplier condition) {
		await(what, 15000, condition);
	}

	void await(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out waiting for " + what, false);
	}

	void awaitTab(String tag) {
		await("tab " + tag, () -> tag.equals(main.getmTabHost().getCurrentTabTag()) && main.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
	}

	View view(int id) {
		return main.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	void type(int id, String s) {
		((TextView) view(id)).setText(s);
	}

	void click(int id) {
		view(id).performClick();
		idle();
	}

	String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	void awaitAlert(String part) {
		await("an alert with " + part, () -> alert() != null && alert().contains(part));
	}

	void login(String email, String pw) {
		type(R.id.email, email);
		type(R.id.pw, pw);
		click(R.id.login_button);
	}

	void loginDemo() {
		awaitTab("Login");
		login("demo@example.com", "demo1234");
		awaitTab("Home");
	}

	View tagged(Object tag) {
		return main.getWindow().getDecorView().findViewWithTag(tag);
	}

	void select(int spinner, int position) {
		((Spinner) view(spinner)).setSelection(position);
		idle();
	}

	String selected(int spinner) {
		return ((Spinner) view(spinner)).getSelectedItem().toString();
	}

	DialogFragment picker() {
		await("a picker", () -> main.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("datePicker");
	}

	/** Picks a date (month from 1) in the date picker that the view opened. */
	void pickDate(View opener, int year, int month, int day) {
		opener.performClick();
		idle();
		DatePickerDialog dialog = (DatePickerDialog) picker().getDialog();
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A real JPEG at the path, as the camera or the gallery would leave it. */
	static File jpeg(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	static String sdPath(String name) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/dalberio/" + name;
	}

	/**
	 * Answers the activity that the screen started for a result (camera 0, gallery 1); Main is
	 * stopped behind it meanwhile, and the answer comes before Main resumes.
	 */
	Intent answer(int resultCode, Intent data) {
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		controller.pause().stop().restart();
		shadowOf(main).receiveResult(started.intent, resultCode, data);
		controller.resume();
		idle();
		return started.intent;
	}

	void open(String tag) {
		main.settab(tag);
		awaitTab(tag);
	}
}
