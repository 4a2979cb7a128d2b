/*
 * Builds the launcher screen from a ViewPager whose FragmentPagerAdapter has two pages:
 * CategoryFragment at position 0 and ImagesFragment at position 1. The TabLayout takes its tab
 * labels from getPageTitle. The options menu adds a downloads item that opens DownloadsAudio with
 * a slide animation.
 */
package com.quaneto.tamillovevideostatus;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quaneto.tamillovevideostatus.downloads.DownloadsAudio;
import com.quaneto.tamillovevideostatus.mainfragment.CategoryFragment;
import com.quaneto.tamillovevideostatus.mainfragment.ImagesFragment;

/**
 * The launcher: video categories and image categories as two tabs, and the way to the downloaded
 * audio in the options menu.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager_main = findViewById(R.id.viewpager_main);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed; the
        // off-screen page is held at the started state.
        viewPager_main.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields ImagesFragment, and getCount limits positions
                // to 0 and 1.
                return position == 0 ? new CategoryFragment() : new ImagesFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Videos" : "Images";
            }
        });
        TabLayout tabLayout_main = findViewById(R.id.tablayout_main);
        // setupWithViewPager creates one tab per page and labels it from getPageTitle, so the
        // adapter must be set before this call.
        tabLayout_main.setupWithViewPager(viewPager_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_downloads) {
            startActivity(new Intent(this, DownloadsAudio.class));
            // This must follow startActivity so the slide replaces the default transition for that
            // launch.
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
