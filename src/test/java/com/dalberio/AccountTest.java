/*
 * Runs the account flows on the app that AppRunner starts for each test, with the stub server on
 * its seeded store. Each test drives the screens through view ids and tags, then waits for the
 * expected tab or alert. It then checks the visible views together with what changed in the
 * server's tables or in the values Main keeps in set.
 */
package com.dalberio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Start, log in and out, forgotten password, sign up, and the profile. */
public class AccountTest extends AppRunner {

	@Test
	public void startShowsLoginWithLoginHeaderAndMainFooter() {
		// Login is the first tab added, so it is current at start, and onCreate shows the "log"
		// header with the main footer.
		awaitTab("Login");
		assertTrue(view(R.id.header_login).isShown());
		assertTrue(view(R.id.fot_terms_btn).isShown());
		assertTrue(view(R.id.login_button).isShown());
	}

	@Test
	public void adRotatesFromAdsListAndTapOpensItsLink() throws Exception {
		// Waits until the ad task has stored ads_list, then cuts the list down to entry "2" so
		// that the next ad shown must be that one.
		await("the ads", () -> main.set.get("ads_list", null) != null);
		main.set.put("ads_list", new JSONObject().put("2", api.table("ads_list").get("2")).toString());
		View ad = view(R.id.adsimage);
		// This wait is longer than the default 15 s so that it covers the next rotation, which
		// tags the ad view with its link.
		await("an ad with its link", 40000, () -> ad.getTag() != null);
		// Main.onClick has no branch for adsimage by id, so the tap falls to its last branch and
		// opens the tag as an ACTION_VIEW.
		ad.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost:8765/site/about.html", intent.getData().toString());
	}

	@Test
	public void adRotationEndsWithTheActivity() {
		// tasks is AppRunner's cached pool, which is a ThreadPoolExecutor, so its active count
		// shows whether the ad task is still running.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) tasks;
		controller.pause().stop().destroy();
		await("the last ad run", 12000, () -> pool.getActiveCount() == 0);
		// Runs whatever the last run posted before the final check.
		idle();
		assertEquals(0, pool.getActiveCount());
	}

	@Test
	public void loginFromLoginTabReachesHomeWithClientStored() throws Exception {
		loginDemo();
		assertEquals("Demo Client", new JSONObject(main.set.get("client", "{}")).optString("client_name"));
		assertTrue(view(R.id.header_logout).isShown());
		// The Home screen holds a view tagged Pet_e.
		assertNotNull(tagged("Pet_e"));
	}

	@Test
	public void wrongPasswordShowsTheMessageAndStays() {
		awaitTab("Login");
		login("demo@example.com", "nope");
		awaitAlert("Wrong email or password");
		// A refused login keeps the Login tab and stores no client.
		assertEquals("Login", main.getmTabHost().getCurrentTabTag());
		assertNull(main.set.get("client", null));
	}

	@Test
	public void logoutThenLoginFromLogoutTabReachesMenu() throws Exception {
		loginDemo();
		click(R.id.header_logout);
		awaitTab("Logout");
		// The logout tap clears both client and session_id before it switches to the Logout tab.
		assertNull(main.set.get("client", null));
		assertNull(main.set.get("session_id", null));
		assertTrue(view(R.id.header_login).isShown());
		login("demo@example.com", "demo1234");
		// A login started from the Logout tab ends on Menu, not on Home.
		awaitTab("Menu");
		assertEquals("1", new JSONObject(main.set.get("client", "{}")).optString("client_id"));
		assertTrue(view(R.id.header_logout).isShown());
	}

	@Test
	public void forgotPasswordShowsTheServersMessageForKnownAndUnknownEmails() {
		awaitTab("Login");
		click(R.id.forget_pw);
		awaitTab("Forget");
		type(R.id.email, "nobody@example.com");
		click(R.id.reset_pw_button);
		awaitAlert("No client has the email nobody@example.com");
		type(R.id.email, "demo@example.com");
		click(R.id.reset_pw_button);
		awaitAlert("A new password has been sent");
		// The stub server replaces the stored password for the known email only.
		assertNotEquals("demo1234", api.table("clients").optJSONObject("1").optString("client_login_pw"));
	}

	@Test
	public void signupInTwoStepsLogsTheNewClientIn() throws Exception {
		click(R.id.header_signup);
		awaitTab("Signup");
		type(R.id.name, "Ann Lee");
		type(R.id.email, "ann@example.com");
		type(R.id.password, "secret1");
		type(R.id.cpassword, "secret2");
		click(R.id.signup_button);
		// Different passwords are refused before the second step opens.
		awaitAlert("The two passwords differ");
		type(R.id.cpassword, "secret1");
		click(R.id.signup_button);
		// The second step is a dialog, found by its dob_btn.
		await("the second step", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dob_btn) != null);
		Dialog d = ShadowDialog.getLatestDialog();

		d.findViewById(R.id.client_terms_text).performClick();
		assertEquals(Terms.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// pickDate counts months from 1, so 8 is August: the view shows "07-08-1995" and the
		// client is stored with "1995-08-07".
		pickDate(d.findViewById(R.id.dob_btn), 1995, 8, 7);
		assertEquals("07-08-1995", ((TextView) d.findViewById(R.id.dob)).getText().toString());
		((TextView) d.findViewById(R.id.tel)).setText("98765432");
		((CheckBox) d.findViewById(R.id.client_terms_agree)).setChecked(true);
		d.findViewById(R.id.signup_button).performClick();
		awaitTab("Home");
		assertTrue(view(R.id.header_logout).isShown());
		JSONObject client = new JSONObject(main.set.get("client", "{}"));
		assertEquals("ann@example.com", client.optString("client_mail1"));
		assertEquals("1995-08-07", client.optString("client_dob"));
	}

	@Test
	public void profileShowsTheClientAndSavesAnEditWithPhoto() throws Exception {
		loginDemo();
		tagged("Setting").performClick();
		awaitTab("Setting");
		tagged("Client").performClick();
		awaitTab("Client");
		assertEquals("Demo Client", text(R.id.name));
		assertEquals("20-05-1990", text(R.id.dob));

		click(R.id.capture_btn);
		// The JPEG is written first, where the camera would leave it, and then answer hands the
		// result to Main.
		jpeg(sdPath("temp_client.jpg"));
		// The extra holds the name below the app folder, while the screen tags client_camera with
		// the full path.
		assertEquals("temp_client.jpg", answer(android.app.Activity.RESULT_OK, null).getStringExtra("path"));
		assertEquals(sdPath("temp_client.jpg"), view(R.id.client_camera).getTag());

		type(R.id.pw, "newpass");
		type(R.id.confirm, "other");
		click(R.id.save);
		awaitAlert("The two passwords differ");
		// A password mismatch keeps the Client tab open and saves nothing.
		assertEquals("Client", main.getmTabHost().getCurrentTabTag());

		type(R.id.confirm, "newpass");
		type(R.id.tel, "55554444");
		click(R.id.save);
		awaitAlert("Your profile is saved");
		JSONObject saved = api.table("clients").optJSONObject("1");
		assertEquals("55554444", saved.optString("client_tel1"));
		assertEquals("newpass", saved.optString("client_login_pw"));
		// The photo must have reached the server under the name stored in client_ph_src.
		assertNotNull(api.upload(saved.optString("client_ph_src")));
		assertEquals("55554444", new JSONObject(main.set.get("client", "{}")).optString("client_tel1"));
	}
}
