/*
 * Explains why contacts access is needed and asks for the read and write contacts permissions. The
 * privacy link opens AboutActivity in "privacy" mode. Continue starts the permission request, and
 * its result either returns to the previous screen or offers a retry dialog.
 */
package com.solsarix.app.PrivacyPage;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_CONTACTS;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.solsarix.app.Activities.AboutActivity;
import com.solsarix.app.R;

public class ContactsPermissionPage extends AppCompatActivity {
    /**
     * Tags this activity's permission request so the result callback can recognise it.
     */
    private static final int REQUEST_CONTACT_PERMISSIONS =12;
    TextView privacy_policy,continue_text;
    /**
     * Both permissions go out in one request, and their results come back in the same order.
     */
    private static final String[] CONTACT_PERMISSIONS ={
            READ_CONTACTS,WRITE_CONTACTS
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_permission_page);
        privacy_policy = findViewById(R.id.privacy_policy);
        privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ContactsPermissionPage.this, AboutActivity.class);
                intent.putExtra("mode", "privacy");
                startActivity(intent);

            }
        });
        continue_text = findViewById(R.id.continue_text);
        continue_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactPermissions();
            }
        });
    }
    private void requestContactPermissions() {
        ActivityCompat.requestPermissions(this,
                CONTACT_PERMISSIONS,
                REQUEST_CONTACT_PERMISSIONS);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results carrying other request codes are ignored.
        if (requestCode == REQUEST_CONTACT_PERMISSIONS) {
            // Only the first entry, READ_CONTACTS, is checked. An empty array means the request
            // was interrupted, which counts as a denial.
            if (grantResults.length > 0 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED) {
                onBackPressed();
            } else {
                new AlertDialog.Builder(this)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle("Info")
                        .setMessage("Permissions not granted, app may behave unusual.\nDo you want to retry?")
                        .setPositiveButton("Yes", (dialog, which) -> {
                            dialog.dismiss();
                            // Retrying re-enters the same request, so a further denial shows this
                            // dialog again.
                            requestContactPermissions();
                        })
                        .setNegativeButton("No", (dialog, which) -> {
                            dialog.dismiss();
                            onBackPressed();
                            onBackPressed();
                        })
                        .show();
            }
        }
    }

}
