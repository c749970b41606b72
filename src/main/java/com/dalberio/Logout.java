/*
 * Shows the login form inside a tab of the host activity: the log-in button passes this fragment
 * and the inflated view to UserLoginTask, and the forget-password link casts the activity to Main
 * and switches it to the "Forget" tab.
 */
package com.dalberio;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lib.F;
import com.lib.Set;

public class Logout extends Fragment {

    Context actctx;
    CF cf;
    Set set ;
    F f ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context and the CF and Set helpers are built here, once the fragment is attached, so
        // they are ready before onCreateView runs.
        actctx = getActivity();
        cf = new CF(actctx);
        set = new Set(actctx);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.activity_login, container, false);
        // Log in button action
        view.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new UserLoginTask(Logout.this , view).execute();
            }
        });

        // forget password
        view.findViewById(R.id.forget_pw).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                F.l("forget password click");
                ((Main) getActivity()).settab("Forget");
            }
        });


        return view;
    }



}
