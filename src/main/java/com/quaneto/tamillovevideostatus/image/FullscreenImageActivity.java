/*
 * Shows a swipeable full-screen gallery of the image urls passed in the intent, opening at the
 * tapped position. A PagerAdapter creates one ImageView per page and Glide loads that page's url
 * into it. The action bar title follows the selected page, taken from a parallel list of names. On
 * Back or Up, the current page index is returned as the result under the key pos.
 */
package com.quaneto.tamillovevideostatus.image;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.quaneto.tamillovevideostatus.R;

import java.util.ArrayList;

public class FullscreenImageActivity extends AppCompatActivity {

    private ViewPager viewPager_fullscreen_image;
    ArrayList<String> all_image_url;
    ArrayList<String> all_image_name_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both lists are required extras; the code dereferences them without a null check.
        all_image_url = getIntent().getStringArrayListExtra("all_image_url");
        all_image_name_list = getIntent().getStringArrayListExtra("all_image_name_list");
        int position = getIntent().getIntExtra("img_position", 0);
        // The caller's lists are empty until its database read arrives; then only the tapped
        // image is shown.
        if (all_image_url.isEmpty()) {
            // Example: an empty url list with img_position 5 becomes a one-page list showing
            // image_url at page 0.
            all_image_url.add(getIntent().getStringExtra("image_url"));
            position = 0;
        }

        viewPager_fullscreen_image = findViewById(R.id.viewpager_fullscreen_image);
        viewPager_fullscreen_image.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return all_image_url.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page key, so each view
                // matches its own object.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(FullscreenImageActivity.this);
                Glide.with(FullscreenImageActivity.this).load(all_image_url.get(position)).into(imageView);
                // ViewPager keeps only the pages near the current one, so destroyItem must remove
                // exactly the view added here.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // ViewPager clamps an out-of-range position to the last page, so the title below reads the
        // page actually shown.
        viewPager_fullscreen_image.setCurrentItem(position);
        // The page listener is registered after this jump and never hears of it, so the first
        // title is set here by hand.
        setImageTitle(viewPager_fullscreen_image.getCurrentItem());
        viewPager_fullscreen_image.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setImageTitle(position);
            }
        });
    }

    private void setImageTitle(int position) {
        // The name list can be shorter than the pages (or empty); then the title is left as it is.
        if (position < all_image_name_list.size()) {
            getSupportActionBar().setTitle(all_image_name_list.get(position));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // CategoryImageCollectionActivity scrolls its grid to this page.
        setResult(RESULT_OK, new Intent().putExtra("pos", viewPager_fullscreen_image.getCurrentItem()));
        super.onBackPressed();
    }
}
