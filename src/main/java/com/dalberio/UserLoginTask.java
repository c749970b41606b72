package com.dalberio;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.lib.F;
import com.lib.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts login with the email and password from the view, from the Login tab or the Logout tab.
 * On a reply holding a "res" object, its "0" entry is stored under "client" and the app moves on
 * with the main header: the Login tab to "Home", the Logout tab to "Menu".
 */
class UserLoginTask extends AsyncTask<Void, Integer, String> {
	final Login login;
	final Logout logout;

	private final View view;

	JSONObject json=new JSONObject();
	Main main;
	CF cf;
	Set set;

	UserLoginTask(Login login, View view) {
		super();
		this.login = login;
		this.logout = null;
		this.view = view;
		main = login.main;
		cf = login.cf;
		set = login.set;
	}

	UserLoginTask(Logout logout , View view) {

		this.logout = logout;
		this.login = null;
		this.view = view;
		main = (Main) logout.getActivity();
		cf = logout.cf;
		set = logout.set;

	}

	protected void onPreExecute() {
		super.onPreExecute();
		if (main != null) {
			main.loading( true );
		}
	}

	protected String doInBackground(Void... params) {

		F.l("login.......");
		String res_s=null;

		try {
			JSONObject data=new JSONObject();

			EditText e;

			e=(EditText)view.findViewById(R.id.email);
			// The email is sent as client_mail1 and the password as client_login_pw.
			data.put("client_mail1", e.getText() );

			e=(EditText)view.findViewById(R.id.pw);

			data.put("client_login_pw", e.getText() );

			data.put("f", "login");
			// The request body has this shape:
			// {"type":"obj","obj":{"client_mail1":…,"client_login_pw":…,"f":"login"}}.
			json.put("type", "obj");
			json.put("obj", data);

			F.l("api_path:"+V.api_path);
			res_s = F. Post(V.api_path,json);
		}catch(JSONException j){
			j.printStackTrace();
			F.l("error and return null");
		}

		// This stays null if building the JSON throws.
		return res_s;
	}

	protected void onPostExecute(String result) {

		// Loading is hidden before parsing, so it is also hidden when the reply is not JSON.
		if (main != null) {
			main.loading( false );
		}
		// A failed request leaves the form as it is.
		if (result == null) {
			return;
		}
		try {
			JSONObject res=new JSONObject(result);
			F.l(res);

			// fresh_data and fresh_message run on every parsed reply; only the "res" check
			// decides navigation.
			main.fresh_data(res);
			cf.fresh_message(res);
			JSONObject cres=res.optJSONObject("res");

			// If there is no "res" object, nothing is stored and the current tab stays.
			if(cres!=null){
				set.put("client" , cres.optJSONObject("0").toString());
				F.l("logined");

				main.setheader("main");
				if (login != null) {
					main.settab("Home");
				} else {
					main.settab("Menu");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Logs the raw reply when it cannot be parsed as JSON.
			F.e(result);
		}
	}
}
