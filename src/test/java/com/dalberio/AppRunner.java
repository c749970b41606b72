package com.dalberio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.ApiServer;

/** Starts the stub server on its seeded store and the app from Main, as the host would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRunner {
	ApiServer api;
	ActivityController<Main> controller;
	Main main;

	@Before
	public void start() throws Exception {
		api = ApiServer.restart();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		idle();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while the tasks answer from the server. */
	void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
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

	void open(String tag) {
		main.settab(tag);
		awaitTab(tag);
	}
}
