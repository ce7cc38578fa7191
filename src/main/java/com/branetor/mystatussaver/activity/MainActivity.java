/*
 * Shows two swipeable pages under a tab bar: position 0 holds an ImagesFragment and every other
 * position a VideosFragment. Once setupWithViewPager links the tabs to the pager, the tabs take
 * their labels from getPageTitle.
 */
package com.branetor.mystatussaver.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.branetor.mystatussaver.R;
import com.branetor.mystatussaver.fragment.ImagesFragment;
import com.branetor.mystatussaver.fragment.VideosFragment;

/**
 * The start: shows the status images and the status videos as two pages, switched by tabs.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when its fragment manager holds no
                // fragment for that position, so building a new one here does not replace a live
                // page.
                return position == 0 ? new ImagesFragment() : new VideosFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Images" : "Videos";
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }
}
