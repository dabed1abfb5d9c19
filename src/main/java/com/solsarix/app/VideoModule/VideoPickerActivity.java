/*
 * Asks for storage read access and, once it is granted, shows the Gallery fragment in
 * picker_container. The screen closes if access is refused.
 */
package com.solsarix.app.VideoModule;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Fragments.Gallery;

/**
 * The device's videos (Gallery); a picked one goes to VideoTrimmerActivity.
 */
public class VideoPickerActivity extends AppCompatActivity {

    private static final int READ_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_picker);
        // After recreation the fragment manager restores Gallery by itself, so adding another
        // would stack a second copy.
        if (savedInstanceState != null) return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showGallery();
        } else {
            // The answer arrives in onRequestPermissionsResult with request code READ_STORAGE.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE);
        }
    }

    private void showGallery() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.picker_container, new Gallery())
                .commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was interrupted, and it is handled like a
        // refusal.
        if (requestCode == READ_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showGallery();
        } else {
            // Without access there is nothing to list, so the screen closes.
            finish();
        }
    }
}
