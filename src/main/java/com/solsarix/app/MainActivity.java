// SCAFFOLD: the shape its callers need, no behaviour yet; its issue replaces it with the real class.
package com.solsarix.app;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.solsarix.app.Fragments.FragmentSelectedListener;
import com.solsarix.app.Models.GroupModel;

public class MainActivity extends AppCompatActivity implements FragmentSelectedListener {
    public GroupModel groupinfo;

    @Override
    public void getFragment(Fragment fragment) {
    }
}
