/*
 * Fills a title view and a body view from string resources, picking the pair by the intent's
 * "mode" extra.
 */
package com.solsarix.app.Activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solsarix.app.R;

/**
 * About the app; with the extra mode "privacy" (from ContactsPermissionPage and Notes2Activity), its
 * privacy policy.
 */
public class AboutActivity extends AppCompatActivity {

    TextView title, text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        title = findViewById(R.id.title);
        text = findViewById(R.id.text);
        // The literal's equals is called, so an intent without a "mode" extra gets null here and
        // falls through to the about texts without throwing.
        if ("privacy".equals(getIntent().getStringExtra("mode"))) {
            title.setText(R.string.privacy_policy);
            text.setText(R.string.privacy_policy_text);
        } else {
            title.setText(R.string.app_name);
            text.setText(R.string.about_text);
        }
    }
}
