/*
 * Shows the portfolio-creation layout and, on creation, reads a user id from the launching intent
 * plus the signed-in user's id and full name from the "login" preferences into fields.
 */
package com.solsarix.app.NewUI.PortFolio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solsarix.app.R;

public class Create_Portfolio extends AppCompatActivity {

    SharedPreferences sharedPreferences;

    String intent_userid, user_name, userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_portfolio);

        intent_userid = getIntent().getStringExtra("userId");

        sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);

        // Both lookups default to null when the key is absent from the login preferences.
        userId = sharedPreferences.getString("userid", null);
        user_name = sharedPreferences.getString("fullname", null);

    }
}
