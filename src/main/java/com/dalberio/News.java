/*
 * Builds a news list from JSON cached in Set under the key held in phpf, then starts a ListTask
 * with that same key. Each entry of the cached object becomes one inflated cell showing its title,
 * description and formatted date. Tapping a cell stores its event_id under "now_event_id" and
 * switches the host Main's tab host to the "Event" tab.
 */
package com.dalberio;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.F;
import com.lib.Set;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class News extends Fragment {

    Set set ;
    Context actctx;
    CF cf;
    F f;
    Main main = (Main)getActivity();
    /**
     * Key shared by the cached list read below and the ListTask started at the end of
     * onCreateView.
     */
    String phpf = "new_list" ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actctx = getActivity();
        cf = new CF(actctx);
        set = new Set(actctx);

    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.news, container, false);

        final LinearLayout listll = (LinearLayout) view.findViewById(R.id.list) ;

        try {
            // With nothing cached, the default "{}" parses to an empty object, so no cells are
            // added and the list stays empty.
            JSONObject list = new JSONObject(set.get(phpf, "{}")) ;
            Iterator<String> iter = list.keys();

            while (iter.hasNext()) {
                String key = iter.next();

                final JSONObject cell = list.optJSONObject(key);

                RelativeLayout v = (RelativeLayout)inflater.inflate(R.layout.news_cell, null);
                ((TextView) v.findViewById(R.id.tit)).setText(cell.optString("news_e_tit"));
                ((TextView) v.findViewById(R.id.des)).setText(cell.optString("news_e_des"));
                ((TextView) v.findViewById(R.id.dt)).setText(cell.optString("news_e_dt_f"));

                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Each iteration captures its own cell, so each listener stores the id of
                        // its own entry.
                        set.put("now_event_id", cell.optString("event_id"));
                        ((Main)News.this.getActivity()).getmTabHost().setCurrentTabByTag("Event");
                    }
                });


                listll.addView(v);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Started after the cached cells are added, so the list shown reflects what Set held when
        // the view was created.
        new ListTask(set,phpf,actctx).execute() ;





        return view;
    }

}
