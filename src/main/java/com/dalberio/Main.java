package com.dalberio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.lib.F;
import com.lib.Image_Manager;
import com.lib.Set;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one activity: a tab host whose tabs are the screens, tagged with their class names, between
 * a header (login or main) and a footer (main or pet).
 */
public class Main extends FragmentActivity implements OnClickListener {

	Context actctx;
	F f;
	Set set;
	CF cf;
	FragmentTabHost mTabHost;
	ProgressDialog loading_dialog;
	View had_log, had_main, fot_main, fot_pet;

	static final Class<?>[] tabs = { Login.class, Logout.class, Forget.class, Signup.class, Client.class,
			Pet.class, Pet_e.class, Diary_list.class, Diary.class, Diary_e.class, Event_list.class, Event.class,
			News.class, About.class, Setting.class, Useful.class, Booking_list.class, Booking_edit.class,
			Booking_view.class, Shop_list.class, Shop.class, Vet_list.class, Vet.class, Breed_list.class,
			Breed.class };

	static final int[] clickable = { R.id.header_home, R.id.header_logout, R.id.header_login, R.id.header_signup,
			R.id.fot_news_btn, R.id.fot_about_btn, R.id.fot_terms_btn, R.id.adsimage };

	View add(int layout, int parent) {
		View v = getLayoutInflater().inflate(layout, (ViewGroup) findViewById(parent), false);
		((ViewGroup) findViewById(parent)).addView(v);
		for (int id : clickable) {
			if (v.findViewById(id) != null) {
				v.findViewById(id).setOnClickListener(this);
			}
		}
		return v;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		actctx = this;
		f = new F(actctx);
		set = new Set(actctx);
		cf = new CF(actctx);
		// Image_Manager downloads into this folder and does not create it.
		new File(Environment.getExternalStorageDirectory(), getString(R.string.sd_dir) + "/" + getString(R.string.sd_img_dir)).mkdirs();

		had_log = add(R.layout.widget_had_log, R.id.header);
		had_main = add(R.layout.widget_had_main, R.id.header);
		fot_main = add(R.layout.widget_fot_main, R.id.main_footer_main);
		fot_pet = add(R.layout.widget_fot_pet, R.id.main_footer_main);

		// Every screen fills its own fields: a tab shown again gets none of its old view state back.
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(FragmentManager fm, Fragment fragment, View v, Bundle state) {
				for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
					((ViewGroup) v).getChildAt(i).setSaveFromParentEnabled(false);
				}
			}
		}, false);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(actctx, getSupportFragmentManager(), R.id.realtabcontent);
		for (Class<?> c : tabs) {
			addtab(c.getSimpleName(), c);
		}
		addtab("Home", Act_Menu.class);
		addtab("Menu", Act_Menu.class);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tag) {
				// Pet and Pet_e put their own footer back when their view is created.
				set_footer("main");
			}
		});

		setheader("log");
		set_footer("main");
		new Ads_fresh((ImageView) fot_main.findViewById(R.id.adsimage), actctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	void addtab(String tag, Class<?> c) {
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tag), c, null);
	}

	public FragmentTabHost getmTabHost() {
		return mTabHost;
	}

	public void settab(String tag) {
		F.l(tag);
		mTabHost.setCurrentTabByTag(tag);
	}

	/** Named by android:onClick in the useful and setting layouts: opens the tab in the view's tag. */
	public void open_tab(View v) {
		settab(v.getTag().toString());
	}

	public void setheader(String s) {
		boolean main = s.equals("main");
		had_main.setVisibility(main ? View.VISIBLE : View.GONE);
		had_log.setVisibility(main ? View.GONE : View.VISIBLE);
	}

	public void set_footer(String s) {
		boolean pet = s.equals("Pet");
		fot_pet.setVisibility(pet ? View.VISIBLE : View.GONE);
		fot_main.setVisibility(pet ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_home) {
			settab("Home");
		} else if (id == R.id.header_logout) {
			set.remove("client");
			set.remove("session_id");
			setheader("log");
			settab("Logout");
		} else if (id == R.id.header_login) {
			settab("Login");
		} else if (id == R.id.header_signup) {
			settab("Signup");
		} else if (id == R.id.fot_news_btn) {
			startActivity(new Intent(actctx, Act_News.class));
		} else if (id == R.id.fot_about_btn) {
			settab("About");
		} else if (id == R.id.fot_terms_btn) {
			startActivity(new Intent(actctx, Terms.class));
		} else if (v.getTag() != null) {
			// the ad's link, set by Ads_fresh
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString())));
		}
	}

	public void loading(boolean show) {
		if (show && loading_dialog == null) {
			loading_dialog = ProgressDialog.show(actctx, "", "Loading...");
		} else if (!show && loading_dialog != null) {
			loading_dialog.dismiss();
			loading_dialog = null;
		}
	}

	/** Stores each entry of the reply's "data" under its own key: an object as its JSON text. */
	public void fresh_data(JSONObject res) {
		JSONObject data = res.optJSONObject("data");
		if (data == null) {
			return;
		}
		Iterator<String> iter = data.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			set.put(key, data.optString(key));
		}
	}

	public void fresh_message(JSONObject res) {
		cf.fresh_message(res);
	}

	public void t(String s) {
		Toast.makeText(actctx, s, Toast.LENGTH_SHORT).show();
	}

	public void a(String s) {
		F.a(s);
	}

	/**
	 * Shows the client's dogs from "pet_list" on dog_head1..4, each tagged with its JSONObject and
	 * calling l on a tap. Without select, the first free head adds a dog on an empty Pet form; with
	 * select, the first dog is chosen as a tap would, once the view is attached.
	 */
	public void setup_pet_header(View view, final OnClickListener l, boolean select) {
		int[] heads = { R.id.dog_head1, R.id.dog_head2, R.id.dog_head3, R.id.dog_head4 };
		ArrayList<JSONObject> pets = new ArrayList<JSONObject>();
		try {
			JSONObject list = new JSONObject(set.get("pet_list", "{}"));
			Iterator<String> iter = list.keys();
			while (iter.hasNext()) {
				JSONObject pet = list.optJSONObject(iter.next());
				if (pet != null) {
					pets.add(pet);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Image_Manager ImgM = new Image_Manager(actctx);
		for (int i = 0; i < heads.length; i++) {
			ImageView head = (ImageView) view.findViewById(heads[i]);
			head.setTag(null);
			head.setImageDrawable(null);
			head.setOnClickListener(null);
			if (i < pets.size()) {
				JSONObject pet = pets.get(i);
				head.setTag(pet);
				head.setOnClickListener(l);
				String ph_src = pet.optString("pet_ph_src");
				if (ph_src.equals("")) {
					head.setImageResource(R.drawable.dog1);
				} else {
					ImgM.SetImageFromUrl(head, getString(R.string.site_path) + "/" + ph_src);
				}
			} else if (!select && i == pets.size()) {
				head.setImageResource(R.drawable.plus);
				head.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						set.remove("now_pet_from_home");
						if ("Pet".equals(mTabHost.getCurrentTabTag())) {
							// the form shows a dog: a new view of Pet is the empty form
							Fragment pet = getSupportFragmentManager().findFragmentByTag("Pet");
							getSupportFragmentManager().beginTransaction().detach(pet).attach(pet).commit();
						}
						settab("Pet");
					}
				});
			}
		}
		if (select && pets.size() > 0) {
			final View first = view.findViewById(heads[0]);
			first.post(new Runnable() {
				public void run() {
					l.onClick(first);
				}
			});
		}
	}
}
