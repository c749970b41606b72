/*
 * Keeps string settings in the app's private preferences, sharing one editor; put and remove
 * commit each change at once.
 */
package com.lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class Set {

	public SharedPreferences settings;
	public SharedPreferences.Editor editor;
	public Context actctx;
	public ProgressDialog LoadingDialog;

	public Set(Context ctx) {
		this.actctx = ctx;
		// Preferences live in the file "void", private to the app.
		settings = actctx.getSharedPreferences("void", Context.MODE_PRIVATE);
		editor = settings.edit();
	}

	public void put(String key, String data) {
		editor.putString(key, data);
		editor.commit();
	}

	public String get(String key, String if_null) {
		// Gives if_null when the key is absent.
		return settings.getString(key, if_null);
	}

	public void remove(String key) {
		editor.remove(key);
		editor.commit();
	}

	public String getlanguage() {
		// Defaults to "e" when no language is stored.
		return get("language", "e");
	}

}
