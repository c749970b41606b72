/*
 * Static helpers shared across the app: console logging tagged with elapsed time and the calling
 * method, mapping between spinner selections and ids held in a JSON object of records, date and
 * string formatting, form posts of JSON to a server, and bitmap reading, resizing and Base64
 * coding. Constructing F stores the context and a Set in static fields. The static methods that
 * use them (checkNetworkStatus, Post and a) need a construction to have happened first, and each
 * new F replaces both for every caller. Post takes the session id from that Set and, when the
 * request fails, uses checkNetworkStatus to choose its return value.
 */
package com.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Generic helper class: logging, JSON/spinner helpers, posting to the server and bitmap utilities.
 */
public class F {
	/**
	 * Turns off l and both po methods when false; the e methods print either way.
	 */
	public static boolean debug = true;
	/**
	 * Shared by every static method that needs a context; the latest construction wins.
	 */
	public static Context actctx;
	public static Set set;
	public F(Context ctx){
		actctx=ctx;
		set=new Set(actctx);
	};
	/**
	 * Set once, when the class is loaded; howlong measures from here.
	 */
	public static long starttime = new Date().getTime();

	/**
	 * A CheckBox gives "1" when checked and "0" when not; any other view gives if_null.
	 */
	public static String gval(View v,String if_null){
		if(v    instanceof CheckBox){
			if(((CheckBox)v).isChecked()){
				return "1";
			}else{
				return "0";
			}
		}
		
		return if_null;
	} 
	/**
	 * Same result as gval: "1" or "0" for a CheckBox, if_null for anything else.
	 */
	public static String pval(View v,String if_null){
		if(v    instanceof CheckBox){
			if(((CheckBox)v).isChecked()){
				return "1";
			}else{
				return "0";
			}
		}
		
		return if_null;
	} 
	 public  Bitmap readBitmap(Uri selectedImage) {
	        Bitmap bm = null;
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // Asks the decoder for a smaller image than the source, to save memory.
	        options.inSampleSize = 5;
	        AssetFileDescriptor fileDescriptor = null;
	        try {
	            fileDescriptor =
	            actctx.getContentResolver().openAssetFileDescriptor( selectedImage, "r");
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } finally 
	        {
	            try
	            {
	                if (fileDescriptor != null) {
	                    // Decoding happens in finally, and only once the descriptor was opened.
	                    bm = BitmapFactory.decodeFileDescriptor(
	                    fileDescriptor.getFileDescriptor(), null, options);
	                    fileDescriptor.close();
	                }
	            }catch (IOException e) 
	            {
	                e.printStackTrace();
	            }
	        }
	        return bm;
	    }

	/**
	 * Takes a photo result: request 0 finds the picture the camera wrote at path, request 1 writes
	 * the picked picture there. The view shows it and its tag becomes path, which the save tasks
	 * upload.
	 */
	public void photo_result(int requestCode, Intent data, String path, ImageView iv) {
		// Request 0 skips this step and reads the file the camera already wrote at path.
		if (requestCode == 1) {
			try {
				FileOutputStream fos = new FileOutputStream(path);
				// Quality 100 keeps the most detail; readBitmap returns null if the Uri cannot be
				// opened.
				readBitmap(data.getData()).compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		iv.setImageBitmap(BitmapFactory.decodeFile(path));
		iv.setTag(path);
	}

	public static JSONObject get_obj_by_key_id(JSONObject list, String key, String id) {
		// An empty message logs just the caller's position.
		F.l("");
		Iterator<String> iter = list.keys();
		while (iter.hasNext()) {
			String k = iter.next();
			JSONObject target = list.optJSONObject(k);
			if (target == null) {
				continue;
			}
			String db_id = target.optString(key);
			// Gives the first record whose key field equals id, in the object's key order; null
			// when none matches or list has no object values.
			if (db_id.equals(id)) {
				return target;
			}
		}
		F.l("key=" + key + ",id=" + id + " not found , return null");
		return null;
	}

	public static String spinner_to_id(Spinner sp, JSONObject list, String field, String id_field) {
		// Matches on the spinner's displayed text, so the field values must equal the item strings
		// exactly.
		String stext = sp.getSelectedItem().toString();
		Iterator<String> iter = list.keys();
		while (iter.hasNext()) {
			String k = iter.next();
			JSONObject target = list.optJSONObject(k);
			if (target == null) {
				continue;
			}
			if (!target.optString(field).equals(stext)) {
				continue;
			}
			F.l(target.optString(id_field));
			return target.optString(id_field);
		}
		// "0" is the result when no record's field matches the selected text.
		return "0";
	}

	public static void id_to_spinner(Spinner sp, JSONObject list, String field, String id, String id_field) {
		String name = null;
		Iterator<String> iter = list.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			JSONObject cell = list.optJSONObject(key);
			// The loop has no break, so when several records share the id, the last one's name is
			// used.
			if (cell != null && cell.optString(id_field).equals(id)) {
				name = cell.optString(field);
			}
		}
		if (name != null) {
			for (int i = 0; i < sp.getCount(); i++) {
				F.l("sss " + name + "," + sp.getItemAtPosition(i));
				// The comparison succeeds only for items that equal the name string, such as
				// String items.
				if (sp.getItemAtPosition(i).equals(name)) {
					F.l("Set Selection :name=" + name + " ," + i);
					sp.setSelection(i, true);
					return;
				}
			}
		}
		// With no matching record or item, the first entry is selected.
		sp.setSelection(0, true);
	}

	/**
	 * Reorders a day-month-year date to year-month-day; for example "05/03/2020" gives p1=2, p2=5,
	 * D="05", M="03", Y="2020" and returns "2020-03-05".
	 */
	static public String DMY2YMD(String s) {
		String s1;
		if (s.equals(null) || s.equals("")) {
			s1 = "";
		} else {
			String l = null;
			if (s.indexOf("/") != -1) {
				l = "/";
			}
			// When both separators appear, "-" is used because it is checked last.
			if (s.indexOf("-") != -1) {
				l = "-";
			}
			int p1 = s.indexOf(l);
			int p2 = s.indexOf(l, p1 + 1);
			String D = s.substring(0, p1);
			// The end index p2 - p1 + D.length() equals p2, since D.length() is p1.
			String M = s.substring(p1 + 1, p2 - p1 + D.length());
			String Y = s.substring(p2 + 1);
			s1 = Y + "-" + M + "-" + D;
		}
		return s1;
	}

	/**
	 * Pads num with leading zeros to len characters, e.g. (7, 3) gives "007"; a longer number is
	 * left as is.
	 */
	public String tosortnum(int num, int len) {
		String i = num + "";
		String j = "";

		for (int j2 = 0; j2 < len - i.length(); j2++) {
			j += '0';
		}

		return j + i;
	}

	/**
	 * Cuts from the first from up to and including the first character of to; for example "a[bc]d"
	 * with "[" and "]" gives "[bc]". An empty to keeps everything after from.
	 */
	public String subString(String s, String from, String to) {
		int i = s.indexOf(from);

		if (to.equals("")) {
			return s.substring(i);
		} else {
			return s.substring(i, s.indexOf(to) + 1);
		}
	}

	/**
	 * Gives 0 to co inclusive; the two ends are half as likely, e.g. for co=2 the value 0 covers
	 * [0,0.5), 1 covers [0.5,1.5) and 2 covers [1.5,2).
	 */
	public int Randomi(int co) {
		return (int) Math.round(Math.random() * co);
	}

	public static long howlong() {
		return (new Date().getTime() - starttime);
	}

	/**
	 * Wraps data as {"type":"obj","obj":data}; if put fails, an empty object is returned.
	 */
	public static JSONObject to_post_json(JSONObject data) {
		JSONObject object;
		try {

			object = new JSONObject();
			object.put("type", "obj");
			object.put("obj", data);

		} catch (JSONException e) {
			e.printStackTrace();
			object = new JSONObject();
		}
		return object;
	}

	/*
	 * Print to console display
	 * Format : <elapsed_ms> <space> <from_file> <space> <from_function> <space> <value_of_i>
	 */
	public static void l(Object i) {
		if (!debug) {
			return;
		}
		// Frame 3 is read as the caller; its file name loses its last five characters (".java")
		// and is padded to 12 columns, its method name to 15.
		StackTraceElement trace = Thread.currentThread().getStackTrace()[3];
		System.out.println(addspace(howlong() + " ", 8) + 
				addspace(trace.getFileName().substring(0, trace.getFileName().length() - 5), 12) + " " + 
				addspace(trace.getMethodName(), 15) + " " + 
				i);
	}

	/*
	 * Print to console display
	 * Format : <elapsed_ms> <space> <from_file> <from_function>
	 */
	public void l() {
		if (!debug) {
			return;
		}
		StackTraceElement trace = Thread.currentThread().getStackTrace()[3];
		System.out.println(addspace(howlong() + " ", 8) + 
				addspace(trace.getFileName().substring(0, trace.getFileName().length() - 5), 12) + 
				addspace(trace.getMethodName(), 15));
	}

	/*
	 * Print to console display, without line break
	 * Format : <from_file> <from_function>
	 */	
	public void po() {
		if (!debug) {
			return;
		}
		StackTraceElement trace = Thread.currentThread().getStackTrace()[3];
		System.out.print(addspace(trace.getFileName().substring(0, trace.getFileName().length() - 5), 12) + 
				addspace(trace.getMethodName(), 15));
	}

	/*
	 * Print to console display
	 */
	public void po(Object i) {
		if (!debug) {
			return;
		}
		System.out.print(i);
	}

	/*
	 * Print to console display, regardless of the debug flag
	 * Format : <elapsed_ms> <space> <from_file> <from_function> <space> ERROR <space> <value_of_i>
	 */
	public static void e(Object i) {
		StackTraceElement trace = Thread.currentThread().getStackTrace()[3];
		System.out.println(addspace(howlong() + " ", 8) + 
				addspace(trace.getFileName().substring(0, trace.getFileName().length() - 5), 12) + 
				addspace(trace.getMethodName(), 15) + " ERROR " + i);
	}

	/*
	 * Print to console display, regardless of the debug flag
	 * Format : <elapsed_ms> <space> <from_file> <from_function> <space> ERROR
	 */
	public void e() {
		StackTraceElement trace = Thread.currentThread().getStackTrace()[3];
		System.out.println(addspace(howlong() + " ", 8) + 
				addspace(trace.getFileName().substring(0, trace.getFileName().length() - 5), 12)
						+ addspace(trace.getMethodName(), 15) + " ERROR ");
	}

	/*
	 * Pads s with trailing spaces up to len characters
	 */
	public static String addspace(String s, int len) {
		// Only adds spaces: a string already len long or longer comes back unchanged.
		String j = "";
		for (int j2 = 0; j2 < len - s.length(); j2++) {
			j += ' ';
		}
		return s + j;
	}

	public String is2string(InputStream is) throws IOException {

		// Reads the stream in 2048-character chunks, decoded as UTF-8, until end of stream; the
		// stream is not closed here.
		char[] buf = new char[2048];

		Reader r = new InputStreamReader(is, "UTF-8");
		StringBuilder s = new StringBuilder();
		for (;;) {
			int n = r.read(buf);
			if (n < 0)
				break;
			s.append(buf, 0, n);
		}

		return s.toString();

	}

	public static Boolean checkNetworkStatus() {
		// Uses the static context, so an F must have been constructed first.
		ConnectivityManager connMgr = (ConnectivityManager) actctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Wifi is checked first; isAvailable reports that the network can be used, not that a
		// connection is up. A device without the radio has no info for it.
		if (wifi != null && wifi.isAvailable()) {
			F.l("wifi available");
			return true;
		} else if (mobile != null && mobile.isAvailable()) {
			F.l("mobile available");
			return true;
		} else {
			F.l("no connection");
			return false;
		}
	}

	

	
	/**
	 * Posts json to s and returns the response body; json itself gains the session id.
	 */
	static public String Post(String s, JSONObject json) {
		// logged form of the request, taken before the session id is added
		String loggable = json.toString();
		{
			try {
				// The session id comes from the shared Set, defaulting to "" when none is stored.
				json.put("session_id", set.get("session_id",""));
			} catch (JSONException e1) {
				e1.printStackTrace();
			};
		}
		String res = "";
		try {

			// Send data
			URL url = new URL(s);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			// The body is "main=" followed by the form-encoded JSON text.
			String data = "main=" + URLEncoder.encode(json.toString(), "UTF-8");
			wr.write(data);
			wr.flush();
			wr.close();
			// Get the response
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			// Lines are joined with no separator between them.
			while ((line = rd.readLine()) != null) {
				res = res + line;
			}
			rd.close();
			l("pass=" + loggable);
			if (res == null) {
				F.l("pass=" + loggable + ",get null");
				return null;
			} else {
				F.l("res:" + res);
				return res;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, null means a network was reported available; "{}" means none was, so
			// callers parsing JSON get an empty object.
			if (checkNetworkStatus()) {
				F.l("pass=" + loggable + ",error return null");
				return null;
			} else {
				F.l("no network , return \"{}\"");
				return "{}";
			}
		}
	}

	public static String encodeTobase64(Bitmap bitmap) {
		// Scales to 720 by 720 whatever the source shape, so the aspect ratio can change.
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap,720, 720 , false)   ;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		
		
		// The caller's bitmap is recycled here and must not be drawn afterwards.
		bitmap.recycle();
		byte[] b = baos.toByteArray();
		// DEFAULT flags insert line breaks into the encoded text.
		String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imageEncoded;
	}

	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		// Returns null when the bytes are not an image the decoder can read.
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	/**
	 * Shows a one-button alert on the shared context; OK only dismisses it.
	 */
	public static void a(String s) {
		AlertDialog.Builder builder = new AlertDialog.Builder(actctx);
		builder.setMessage(s);
		builder.setTitle("Alert");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static void pval(Spinner sp, String name) {
		// No break: if several items match, the last one ends up selected; no match leaves the
		// selection unchanged.
		for (int i = 0; i < sp.getCount(); i++) {
			String cur_string = sp.getItemAtPosition(i).toString();
			if (cur_string.equals(name)) {
				sp.setSelection(i);
			}
		}

	}

	public static boolean check_sd_available() {
		String state = Environment.getExternalStorageState();
		// Only fully mounted, writable storage counts; a read-only mount gives false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}


}
