package com.dalberio;

import static org.junit.Assert.*;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;

public class AccountTest extends AppRunner {

	@Test
	public void startShowsLoginWithLoginHeaderAndMainFooter() {
		awaitTab("Login");
		assertEquals(View.VISIBLE, view(R.id.header_login).getVisibility());
		assertEquals(View.VISIBLE, ((View) view(R.id.adsimage).getParent()).getVisibility());
		assertNotNull(view(R.id.login_button));
	}

	@Test
	public void loginFromLoginTabReachesHomeWithClientStored() throws Exception {
		loginDemo();
		assertEquals("Demo Client", new JSONObject(main.set.get("client", "{}")).optString("client_name"));
		assertTrue(view(R.id.header_logout).isShown());
	}
}
