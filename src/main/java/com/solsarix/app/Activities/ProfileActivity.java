package com.solsarix.app.Activities;

import android.os.Bundle;

import com.solsarix.app.NewUI.Profile.Profile_New;

/**
 * The profile screen under the name the board adapters start. Profile_New does the work; callers
 * name the owner "userid", Profile_New reads "userId".
 */
public class ProfileActivity extends Profile_New {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getStringExtra("userId") == null) {
            getIntent().putExtra("userId", getIntent().getStringExtra("userid"));
        }
        super.onCreate(savedInstanceState);
    }
}
