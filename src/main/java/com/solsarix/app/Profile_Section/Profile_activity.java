package com.solsarix.app.Profile_Section;

import android.os.Bundle;

import com.solsarix.app.NewUI.Profile.Profile_New;

/**
 * The profile screen under the name the drawer and Notes2Activity start. Profile_New does the
 * work; callers name the owner "userid" (or "userId", which Profile_New reads).
 */
public class Profile_activity extends Profile_New {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getStringExtra("userId") == null) {
            getIntent().putExtra("userId", getIntent().getStringExtra("userid"));
        }
        super.onCreate(savedInstanceState);
    }
}
