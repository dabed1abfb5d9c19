/*
 * Resolves the group either from the intent or from one Firestore read, then builds the three-tab
 * pager and the options menu. When no group can be found, a toast is shown and the screen closes.
 * Each tab registers itself through getFragment, and the feed and bookmarks menu items pass
 * groupinfo on to their screens.
 */
package com.solsarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.BookmarksActivity;
import com.solsarix.app.Activities.NotesActivity;
import com.solsarix.app.Fragments.FilesFragment;
import com.solsarix.app.Fragments.FragmentSelectedListener;
import com.solsarix.app.Fragments.GalleryFragment;
import com.solsarix.app.Fragments.NotesFragment;
import com.solsarix.app.Models.GroupModel;

/**
 * The screen of one group ("pod"): its boards, files and gallery in three tabs. Opened with the
 * group as "groupinfo", or with its id as "groupid", in which case groups_data/{groupid} is read
 * first. The tabs read groupinfo from this activity, so they are set up only once it is known.
 */
public class MainActivity extends AppCompatActivity implements FragmentSelectedListener {

    /**
     * Public so the tabs can read it. It stays null until it is resolved, and while it is null the
     * options menu is left empty.
     */
    public GroupModel groupinfo;
    /**
     * Holds the tab that most recently reported itself through getFragment.
     */
    Fragment selectedFragment;
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_main);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        setSupportActionBar(toolbar);

        groupinfo = (GroupModel) getIntent().getSerializableExtra("groupinfo");
        if (groupinfo != null) {
            setUpTabs();
        } else if (getIntent().getStringExtra("groupid") != null) {
            // The read is asynchronous, so the tabs and the menu appear only after it succeeds.
            FirebaseFirestore.getInstance().collection("groups_data").document(getIntent().getStringExtra("groupid")).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    // A document that does not exist is handled like a failed read: a toast is
                    // shown and the screen closes.
                    if (task.isSuccessful() && task.getResult().exists()) {
                        groupinfo = new GroupModel(task.getResult());
                        setUpTabs();
                    } else {
                        Toast.makeText(MainActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        } else {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setUpTabs() {
        // Runs only once groupinfo is non-null, because the title and every tab depend on it.
        getSupportActionBar().setTitle(groupinfo.getGroupName());
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible tab reach the resumed state,
        // while neighbouring tabs stay started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 gives boards, 1 gives files and any other position the gallery;
                // getCount limits positions to 0 through 2.
                if (position == 0) {
                    return new NotesFragment();
                } else if (position == 1) {
                    return new FilesFragment();
                } else {
                    return new GalleryFragment();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are taken from group_tabs by position, so that array needs at least three
                // entries.
                return getResources().getStringArray(R.array.group_tabs)[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // The menu may already have been built while groupinfo was still null and so been left
        // empty, so it is rebuilt here.
        invalidateOptionsMenu();
    }

    /**
     * Each tab hands itself over here when its view is created.
     */
    @Override
    public void getFragment(Fragment fragment) {
        selectedFragment = fragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (groupinfo == null) {
            // Returning false shows no menu, so neither feed nor bookmarks can be chosen before
            // the group is known.
            return false;
        }
        getMenuInflater().inflate(R.menu.groupmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.feed:
                // The group's own feed is the board whose id is the group id.
                Intent intent = new Intent(this, NotesActivity.class);
                intent.putExtra("boardid", groupinfo.getGroupId());
                intent.putExtra("group", true);
                intent.putExtra("groupinfo", groupinfo);
                startActivity(intent);
                return true;
            case R.id.bookmarks:
                // The bookmarks screen receives the whole group object rather than just its id.
                startActivity(new Intent(this, BookmarksActivity.class).putExtra("groupinfo", groupinfo));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
