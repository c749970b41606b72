package com.dalberio;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.lib.F;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the login form and, when the reply holds a "res" object, stores its "0" entry under
 * "client" and switches to the "Menu" tab.
 */
class UserLoginTask extends AsyncTask<Void, Integer, String> {

    private final View view;
    JSONObject json = new JSONObject();
    final Logout logout;

    UserLoginTask(Logout logout , View view) {

        this.logout = logout;
        this.view = view;

    }

    @Override
    protected String doInBackground(Void... params) {

        F.l("login.......");
        String res = null;

        try {
            JSONObject obj = new JSONObject();
            obj.put("client_mail1", ((EditText) view.findViewById(R.id.email)).getText());
            obj.put("client_login_pw", ((EditText) view.findViewById(R.id.pw)).getText());
            obj.put("f", "login");

            // The request body has this shape:
            // {"type":"obj","obj":{"client_mail1":…,"client_login_pw":…,"f":"login"}}.
            json.put("type", "obj");
            json.put("obj", obj);

            F.l("api_path:" + V.api_path);
            res = F.Post(V.api_path, json);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This stays null if building the JSON throws.
        return res;

    }

    @Override
    protected void onPostExecute(final String res) {
        try {
            JSONObject robj = new JSONObject(res);
            F.l(robj);
            // fresh_message receives the whole reply before "res" is unwrapped.
            logout.cf.fresh_message(robj);
            robj = robj.optJSONObject("res") ;
            // If there is no "res" object, nothing is stored and the current tab stays.
            if(robj != null){
                robj = robj.optJSONObject("0") ;
                logout.set.put("client" , robj.toString());
                F.l("logined");
                ((Main) logout.getActivity()).settab("Menu");
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // Logs the raw reply when it cannot be parsed as JSON.
            F.e(res);
        }


    }


}
