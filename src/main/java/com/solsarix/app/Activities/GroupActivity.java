/*
 * Hosts four tab fragments in a ViewPager tied to a TabLayout. The toolbar titled from
 * groups_title sits above the tabs. Tab titles come from the groups_home_tabs string array,
 * indexed by the same positions as the fragments.
 */
package com.solsarix.app.Activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solsarix.app.Fragments.DiscoverFragment;
import com.solsarix.app.Fragments.FriendsFragment;
import com.solsarix.app.Fragments.GroupFeedFragment;
import com.solsarix.app.Fragments.ListFragment;
import com.solsarix.app.R;

/**
 * Home of the groups: my groups and their chats, the discover feed of public boards, the feed of
 * boards shared with me, and my friends from contacts, one tab each.
 */
public class GroupActivity extends AppCompatActivity {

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
        getSupportActionBar().setTitle(R.string.groups_title);

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible tab's fragment is resumed;
        // the others are held at started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the groups list, 1 is discover and 2 is the group feed. Any other
                // position, which with a count of 4 means only 3, gives friends.
                if (position == 0) {
                    return new ListFragment();
                } else if (position == 1) {
                    return new DiscoverFragment();
                } else if (position == 2) {
                    return new GroupFeedFragment();
                } else {
                    return new FriendsFragment();
                }
            }

            @Override
            public int getCount() {
                // getPageTitle indexes groups_home_tabs with these same positions, so that array
                // needs at least four items.
                return 4;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getResources().getStringArray(R.array.groups_home_tabs)[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }
}
