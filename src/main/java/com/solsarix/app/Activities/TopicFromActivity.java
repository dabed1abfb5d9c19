package com.solsarix.app.Activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solsarix.app.Fragments.TopicFormFragment;

/**
 * Shows the post form over an empty screen. Its extras go to the form as its arguments, and the
 * screen closes with the form.
 */
public class TopicFromActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof TopicFormFragment && !isChangingConfigurations()) {
                    finish();
                }
            }
        }, false);
        if (savedInstanceState == null) {
            TopicFormFragment form = new TopicFormFragment();
            form.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            form.show(getSupportFragmentManager(), "topicform");
        }
    }
}
