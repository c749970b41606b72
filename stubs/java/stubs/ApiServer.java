package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the business's API and site, which can't be had here: a small HTTP server on
 * localhost:8765 (the port that api_path and site_path name). POST /api takes the app's body
 * "main=<json>", the json form-encoded, and answers from a store seeded by stub_store.json,
 * keeping what clients send in memory. GET /site/ serves the about, terms and news pages, plain
 * placeholder pictures for the seeded names and the pictures clients upload.
 */
public class ApiServer {

	public static final int PORT = 8765;
	static HttpServer server;

	JSONObject store;
	final Map<String, String> sessions = new HashMap<String, String>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	/** Stops the server, as an unreachable site would be. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Starts the server on a fresh copy of the seeded store, stopping any earlier one. */
	public static synchronized ApiServer restart() throws IOException, JSONException {
		stop();
		final ApiServer api = new ApiServer();
		InputStream in = ApiServer.class.getResourceAsStream("/stub_store.json");
		api.store = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/", exchange -> {
			try {
				api.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				api.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return api;
	}

	public JSONObject table(String name) {
		return store.optJSONObject(name);
	}

	void handle(HttpExchange ex) throws IOException, JSONException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/api")) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject json = new JSONObject(URLDecoder.decode(body.substring(body.indexOf('=') + 1), StandardCharsets.UTF_8));
			Object reply = api(json.getJSONObject("obj"), sessions.get(json.optString("session_id")));
			send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith(".html")) {
			send(ex, 200, "text/html", page(path.substring(path.lastIndexOf('/') + 1)).getBytes(StandardCharsets.UTF_8));
		} else if (uploads.containsKey(path)) {
			send(ex, 200, "image/jpeg", uploads.get(path));
		} else if (path.startsWith("/site/img/")) {
			send(ex, 200, "image/png", placeholder(path));
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	String page(String name) {
		if (name.equals("news.html")) {
			StringBuilder s = new StringBuilder("<h1>News</h1>");
			for (JSONObject n : rows("new_list")) {
				s.append("<h2>").append(n.optString("news_e_tit")).append("</h2><p>").append(n.optString("news_e_des")).append("</p>");
			}
			return s.toString();
		}
		return store.optString(name.replace(".html", ""));
	}

	/** A small picture of one colour, taken from the name, for each seeded picture. */
	static byte[] placeholder(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- the API

	Object api(JSONObject o, String client_id) throws JSONException {
		String f = o.optString("f");
		JSONObject client = client_id == null ? null : table("clients").optJSONObject(client_id);
		switch (f) {
		case "ads":
			return new JSONObject().put("data", reference_lists());
		case "login":
			return login(find("clients", "client_mail1", o.optString("client_mail1")), o.optString("client_login_pw"));
		case "forget_password":
			return forget_password(o.optString("client_email"));
		case "signup":
			return signup(o);
		case "count_human_age":
			return human_age(o.optInt("age"), o.optDouble("weight", 0));
		case "new_list":
		case "vet_list":
		case "shop_list":
		case "pet_kind":
			return shown(table(f));
		case "beauty_list":
			return beauty_list(o.optString("pet_book_book_dt"));
		}
		if (client == null) {
			return message("Please log in first.");
		}
		switch (f) {
		case "client_event_list":
			return client_event_list(client_id);
		case "client_save":
			return client_save(client, o);
		case "pet_save":
			return pet_save(client_id, o);
		case "diary_save":
			return diary_save(client_id, o);
		case "diary_delete":
			return diary_delete(client_id, o.optString("pet_diary_id"));
		case "event_response":
			table("attend").put(client_id + "/" + o.optString("event_id"), o.optString("client_event_is_attend"));
			return success(client_id, "client_event_list");
		case "pet_booking_save":
			return booking_save(client_id, o);
		case "pet_booking_cancel":
			return booking_cancel(client_id, o.optString("pet_book_id"));
		}
		return message("Unknown function " + f);
	}

	JSONObject login(JSONObject client, String pw) throws JSONException {
		if (client == null || !client.optString("client_login_pw").equals(pw)) {
			return message("Wrong email or password.");
		}
		String session_id = UUID.randomUUID().toString();
		sessions.put(session_id, client.optString("client_id"));
		JSONObject reply = success(client.optString("client_id"), "client", "pet_list", "pet_list_all", "diary_list", "booking_list", "client_event_list");
		JSONObject data = reply.getJSONObject("data");
		JSONObject refs = reference_lists();
		for (Iterator<String> i = refs.keys(); i.hasNext();) {
			String k = i.next();
			data.put(k, refs.get(k));
		}
		data.put("session_id", session_id);
		return reply;
	}

	JSONObject forget_password(String email) throws JSONException {
		JSONObject client = find("clients", "client_mail1", email);
		if (client == null || email.equals("")) {
			return message("No client has the email " + email + ".");
		}
		String pw = Integer.toString(100000 + new Random().nextInt(900000));
		client.put("client_login_pw", pw);
		System.out.println("stub mail to " + email + ": your new password is " + pw);
		return message("A new password has been sent to " + email + ".");
	}

	JSONObject signup(JSONObject o) throws JSONException {
		JSONObject mes = new JSONObject();
		String email = o.optString("client_mail1");
		if (o.optString("client_name").trim().equals("")) {
			mes.put("name", "Please enter your name.");
		}
		if (!email.contains("@")) {
			mes.put("email", "Please enter a valid email.");
		} else if (find("clients", "client_mail1", email) != null) {
			mes.put("email", "This email is already registered.");
		}
		if (o.optString("client_login_pw").length() < 4) {
			mes.put("pw", "The password needs at least 4 characters.");
		} else if (!o.optString("client_login_pw").equals(o.optString("client_login_pw2"))) {
			mes.put("pw2", "The two passwords differ.");
		}
		if (!o.has("confirm") && !o.optString("client_terms_agree").equals("1")) {
			mes.put("terms", "Please agree to the terms.");
		}
		if (mes.length() > 0) {
			return new JSONObject().put("pass", 0).put("mes", mes);
		}
		if (o.has("confirm")) {
			return new JSONObject().put("pass", 1);
		}
		JSONObject client = insert("clients", "client_id");
		copy(o, client, "client_name", "client_mail1", "client_login_pw", "client_dob", "client_tel1", "client_member_id", "client_address1");
		client.put("client_ph_src", "");
		return login(client, o.optString("client_login_pw"));
	}

	/** Years to human years: 15 for the first, 9 for the second, then 4, 5 or 6 a year by size. */
	static String human_age(int age, double weight) {
		if (age <= 0) {
			return "0";
		}
		if (age == 1) {
			return "15";
		}
		int per_year = weight < 10 ? 4 : weight <= 25 ? 5 : 6;
		return Integer.toString(24 + (age - 2) * per_year);
	}

	JSONObject beauty_list(String book_dt) throws JSONException {
		JSONObject free = new JSONObject();
		for (JSONObject user : rows("users")) {
			boolean busy = false;
			for (JSONObject b : rows("bookings")) {
				busy |= !b.optString("pet_book_canceled").equals("1") && b.optString("pet_book_user_id").equals(user.optString("user_id"))
						&& normal_dt(b.optString("pet_book_book_dt")).equals(normal_dt(book_dt));
			}
			if (!busy) {
				free.put(user.optString("user_id"), user);
			}
		}
		return free;
	}

	JSONObject client_save(JSONObject client, JSONObject o) throws JSONException {
		String pw = o.optString("client_login_pw");
		if (!pw.equals(o.optString("client_login_pw2"))) {
			return message("The two passwords differ.");
		}
		copy(o, client, "client_name", "client_mail1", "client_dob", "client_tel1", "client_member_id", "client_address1");
		if (!pw.equals("")) {
			client.put("client_login_pw", pw);
		}
		picture(o, "client_profile_img64", client, "client_ph_src");
		JSONObject reply = success(client.optString("client_id"), "client");
		reply.getJSONObject("res").put("mes", new JSONObject().put("pass", "1"));
		return reply.put("mes", new JSONObject().put("0", "Your profile is saved."));
	}

	static final String[] PET_FIELDS = { "pet_name", "pet_weight", "pet_shoulder_height", "pet_chest", "pet_neck", "pet_body",
			"pet_wish_list", "pet_dob", "pet_1shot_dt", "pet_2shot_dt", "pet_3shot_dt", "pet_rabies_dt", "pet_deworming_dt",
			"pet_heart_guard_dt", "pet_flea_control_dt", "pet_breed_type", "pet_food_brand", "pet_sex_type", "pet_promise0",
			"pet_promise1", "pet_promise2", "pet_promise3", "pet_promise4", "pet_promise5", "pet_promise6", "pet_promise7",
			"pet_promise8", "pet_promise9" };

	JSONObject pet_save(String client_id, JSONObject o) throws JSONException {
		JSONObject pet;
		if (o.optString("pet_id").equals("")) {
			if (o.optString("pet_name").trim().equals("")) {
				return message("Please enter the dog's name.");
			}
			pet = insert("pets", "pet_id").put("pet_client_id", client_id).put("pet_ph_src", "");
		} else {
			pet = own_pet(client_id, o.optString("pet_id"));
			if (pet == null) {
				return message("No such dog.");
			}
		}
		copy(o, pet, PET_FIELDS);
		picture(o, "pet_profile_img64", pet, "pet_ph_src");
		return success(client_id, "pet_list", "pet_list_all").put("pet_id", pet.optString("pet_id"));
	}

	JSONObject diary_save(String client_id, JSONObject o) throws JSONException {
		JSONObject diary;
		if (o.optString("pet_diary_id").equals("")) {
			if (own_pet(client_id, o.optString("pet_diary_pet_id")) == null) {
				return message("Please select a dog.");
			}
			diary = insert("diaries", "pet_diary_id").put("pet_diary_ph_src", "");
		} else {
			diary = own_diary(client_id, o.optString("pet_diary_id"));
			if (diary == null) {
				return message("No such diary entry.");
			}
		}
		copy(o, diary, "pet_diary_pet_id", "pet_diary_name", "pet_diary_des", "pet_diary_dt");
		picture(o, "diary_profile_img64", diary, "pet_diary_ph_src");
		return success(client_id, "diary_list").put("id", diary.optString("pet_diary_id"));
	}

	JSONObject diary_delete(String client_id, String id) throws JSONException {
		if (own_diary(client_id, id) == null) {
			return message("No such diary entry.");
		}
		table("diaries").remove(id);
		return success(client_id, "diary_list").put("mes", new JSONObject().put("0", "The entry is deleted."));
	}

	JSONObject own_diary(String client_id, String id) {
		JSONObject diary = table("diaries").optJSONObject(id);
		return diary != null && own_pet(client_id, diary.optString("pet_diary_pet_id")) != null ? diary : null;
	}

	/** The client's own dog with that id, or null. */
	JSONObject own_pet(String client_id, String id) {
		JSONObject pet = table("pets").optJSONObject(id);
		return pet != null && pet.optString("pet_client_id").equals(client_id) ? pet : null;
	}

	static final String[] BOOKING_FIELDS = { "pet_book_service_type", "pet_book_shop_id", "pet_book_pet_id", "pet_book_user_id",
			"pet_book_book_dt", "pet_book_quotation", "pet_book_is_stylist", "pet_book_is_senior_stylist",
			"pet_book_is_senior_stylist_all", "pet_book_is_top_stylist", "pet_book_is_top_stylist_all", "pet_book_is_bathing",
			"pet_book_is_trimming", "pet_book_is_mud_stream_spa", "pet_book_is_aroma_treatment", "pet_book_is_medical_shampoo",
			"pet_book_is_lafancy_base", "pet_book_is_deep_clean", "pet_book_is_medical", "pet_book_is_nail_trimming",
			"pet_book_is_ear_cleansing", "pet_book_is_paws_clipping", "pet_book_is_dematting", "pet_book_is_facs_clip",
			"pet_book_is_foot_clip", "pet_book_is_nail_painting", "pet_book_is_aroma_spa", "pet_book_is_color" };

	JSONObject booking_save(String client_id, JSONObject o) throws JSONException {
		if (own_pet(client_id, o.optString("pet_book_pet_id")) == null) {
			return message("Please select a dog.");
		}
		if (!o.optString("pet_book_user_id").equals("0")
				&& !beauty_list(o.optString("pet_book_book_dt")).has(o.optString("pet_book_user_id"))) {
			return message("The beautician is not free then.");
		}
		JSONObject booking = insert("bookings", "pet_book_id");
		copy(o, booking, BOOKING_FIELDS);
		booking.put("pet_book_book_dt", normal_dt(o.optString("pet_book_book_dt")));
		booking.put("pet_book_status", "0").put("pet_book_canceled", "0");
		return success(client_id, "booking_list").put("pass", 1).put("mes", new JSONObject().put("0", "Your booking is saved."));
	}

	JSONObject booking_cancel(String client_id, String id) throws JSONException {
		if (!own_bookings(client_id).has(id)) {
			return message("No such booking.");
		}
		table("bookings").getJSONObject(id).put("pet_book_status", "1").put("pet_book_canceled", "1");
		return success(client_id, "booking_list").put("mes", new JSONObject().put("0", "The booking is revoked."));
	}

	// ---- the session's lists, as the screens read them

	JSONObject list(String client_id, String name) throws JSONException {
		switch (name) {
		case "client":
			JSONObject client = new JSONObject(table("clients").getJSONObject(client_id).toString());
			client.remove("client_login_pw");
			return shown(client);
		case "pet_list":
		case "pet_list_all":
			return shown(where("pets", "pet_id", "pet_client_id", client_id));
		case "diary_list":
			JSONObject diaries = new JSONObject();
			for (JSONObject d : rows("diaries")) {
				if (own_diary(client_id, d.optString("pet_diary_id")) != null) {
					diaries.put(d.optString("pet_diary_id"), d);
				}
			}
			return shown(diaries);
		case "booking_list":
			return shown(own_bookings(client_id));
		default: // client_event_list
			return client_event_list(client_id);
		}
	}

	JSONObject own_bookings(String client_id) throws JSONException {
		JSONObject bookings = new JSONObject();
		for (JSONObject b : rows("bookings")) {
			JSONObject pet = table("pets").optJSONObject(b.optString("pet_book_pet_id"));
			if (pet.optString("pet_client_id").equals(client_id) && !b.optString("pet_book_canceled").equals("1")) {
				bookings.put(b.optString("pet_book_id"), new JSONObject(b.toString()).put("pet_name", pet.optString("pet_name")));
			}
		}
		return bookings;
	}

	JSONObject client_event_list(String client_id) throws JSONException {
		JSONObject events = shown(table("events"));
		for (JSONObject e : rows(events)) {
			e.put("client_event_is_attend", table("attend").optString(client_id + "/" + e.optString("event_id"), "0"));
		}
		return events;
	}

	JSONObject reference_lists() throws JSONException {
		JSONObject data = new JSONObject();
		for (String name : new String[] { "ads_list", "sex_type", "pet_kind", "brand_list", "service_list", "shop_list", "vet_list", "new_list" }) {
			data.put(name, shown(table(name)));
		}
		return data.put("beauty_list", table("users"));
	}

	JSONObject success(String client_id, String... lists) throws JSONException {
		JSONObject data = new JSONObject();
		for (String name : lists) {
			data.put(name, list(client_id, name));
		}
		return new JSONObject().put("res", new JSONObject().put("0", list(client_id, "client"))).put("data", data);
	}

	static JSONObject message(String s) throws JSONException {
		return new JSONObject().put("mes", new JSONObject().put("0", s));
	}

	// ---- store helpers

	Iterable<JSONObject> rows(String table) {
		return rows(table(table));
	}

	static Iterable<JSONObject> rows(JSONObject table) {
		java.util.List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (Iterator<String> i = table.keys(); i.hasNext();) {
			rows.add(table.optJSONObject(i.next()));
		}
		return rows;
	}

	JSONObject find(String table, String key, String value) {
		for (JSONObject row : rows(table)) {
			if (row.optString(key).equalsIgnoreCase(value)) {
				return row;
			}
		}
		return null;
	}

	JSONObject where(String table, String id_field, String key, String value) throws JSONException {
		JSONObject found = new JSONObject();
		for (JSONObject row : rows(table)) {
			if (row.optString(key).equals(value)) {
				found.put(row.optString(id_field), row);
			}
		}
		return found;
	}

	JSONObject insert(String table, String id_field) throws JSONException {
		int id = 0;
		for (Iterator<String> i = table(table).keys(); i.hasNext();) {
			id = Math.max(id, Integer.parseInt(i.next()));
		}
		String key = Integer.toString(id + 1);
		JSONObject row = new JSONObject().put(id_field, key);
		table(table).put(key, row);
		return row;
	}

	static void copy(JSONObject from, JSONObject to, String... fields) throws JSONException {
		for (String field : fields) {
			if (from.has(field)) {
				to.put(field, from.optString(field));
			}
		}
	}

	/** Keeps an uploaded base64 picture so that the record's ph_src names it on the site. */
	void picture(JSONObject o, String field, JSONObject record, String src_field) throws JSONException {
		if (!o.optString(field).equals("")) {
			String name = "upload/" + field + "_" + UUID.randomUUID() + ".jpg";
			uploads.put("/site/" + name, Base64.getMimeDecoder().decode(o.optString(field)));
			record.put(src_field, name);
		}
	}

	public byte[] upload(String ph_src) {
		return uploads.get("/site/" + ph_src);
	}

	// ---- dates: the API's yyyy-MM-dd [H:m:s] and the shown dd-MM-yyyy [HH:mm]

	static final SimpleDateFormat API_DT = new SimpleDateFormat("yyyy-MM-dd H:m:s");
	static final SimpleDateFormat API_D = new SimpleDateFormat("yyyy-MM-dd");

	static synchronized String normal_dt(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(API_DT.parse(s.trim()));
		} catch (ParseException e) {
			return s.trim();
		}
	}

	/** A copy of a record, or of each record of a list, with a shown "_f" form of each date. */
	static synchronized JSONObject shown(JSONObject o) throws JSONException {
		JSONObject copy = new JSONObject(o.toString());
		for (Iterator<String> i = o.keys(); i.hasNext();) {
			String k = i.next();
			Object v = copy.get(k);
			if (v instanceof JSONObject) {
				copy.put(k, shown((JSONObject) v));
			} else if (v instanceof String && ((String) v).matches("\\d{4}-\\d{1,2}-\\d{1,2}( \\d{1,2}:\\d{1,2}(:\\d{1,2})?)?")) {
				String s = (String) v;
				try {
					copy.put(k + "_f", s.contains(" ") ? new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd H:m").parse(s))
							: new SimpleDateFormat("dd-MM-yyyy").format(API_D.parse(s)));
				} catch (ParseException e) {
					copy.put(k + "_f", s);
				}
			}
		}
		return copy;
	}
}
