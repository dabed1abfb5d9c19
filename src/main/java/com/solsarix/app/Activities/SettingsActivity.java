/*
 * Connects the settings rows to their screens and handles logout. Contact sync takes two steps. If
 * READ_CONTACTS is already granted, it opens ContactActivity at once; otherwise it starts
 * ContactsPermissionPage for a result, and onActivityResult checks the permission again before
 * opening. Logout clears the login preferences, cancels the contact sync work, wipes the app data
 * and restarts at LoginActivity in a fresh task.
 */
package com.solsarix.app.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.work.WorkManager;

import com.solsarix.app.Application;
import com.solsarix.app.Preferences.UserPrefernce;
import com.solsarix.app.PrivacyPage.ContactsPermissionPage;
import com.solsarix.app.R;

/**
 * Settings, opened from the home screen's shortcuts and the drawers: edit interests, sync contacts
 * again, the privacy policy and about pages, and logout.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Request code that ties the ContactsPermissionPage result back to onActivityResult; results
     * with any other code are passed to super and otherwise ignored.
     */
    private static final int CONTACT_PERMISSION = 3;

    TextView interests, sync_contacts, privacy, about, logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        interests = findViewById(R.id.interests);
        interests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, UserPrefernce.class));
            }
        });
        sync_contacts = findViewById(R.id.sync_contacts);
        sync_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // as PhotoActivity does: ContactActivity reads the contacts only once access is given
                if (contacts_Granted()) {
                    open_Contacts();
                } else {
                    startActivityForResult(new Intent(SettingsActivity.this, ContactsPermissionPage.class), CONTACT_PERMISSION);
                }
            }
        });
        privacy = findViewById(R.id.privacy);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
                // The privacy and About rows open the same AboutActivity; only this row passes
                // mode "privacy".
                intent.putExtra("mode", "privacy");
                startActivity(intent);
            }
        });
        about = findViewById(R.id.about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
            }
        });
        logout = findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // as the drawer's logout does
                SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
                // apply writes in the background; clearApplicationData below also empties and
                // deletes every preferences file, this one included.
                preferences.edit().clear().apply();
                // Stops contact sync work queued under this tag, so none of it is left to run
                // after logout.
                WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag("ContactSyncJob");
                // Signs out of Firebase and deletes everything in the app's data directory except
                // lib.
                Application.getInstance().clearApplicationData();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity of the old task, so pressing back
                // from login cannot return to a signed-in screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission is checked again rather than trusting resultCode; if access was still not
        // given, nothing opens and the settings screen stays.
        if (requestCode == CONTACT_PERMISSION && contacts_Granted()) {
            open_Contacts();
        }
    }

    private boolean contacts_Granted() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    private void open_Contacts() {
        Intent intent = new Intent(SettingsActivity.this, ContactActivity.class);
        // Marks this launch with INTENT_FROM "nonStartUp", the value ContactActivity receives when
        // opened from settings.
        intent.putExtra("INTENT_FROM", "nonStartUp");
        startActivity(intent);
    }
}
