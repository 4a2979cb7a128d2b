/*
 * Runs the image category grid against a database tree of twelve entries. It checks that the grid
 * lists every entry and that tapping a tile starts the fullscreen viewer for a result, passing the
 * tile's position, its URL and the full URL and name lists. Paging in the viewer and pressing back
 * must return the last page, and the grid must then scroll to it. A second test checks that the
 * grid's FirebaseRecyclerAdapter stops listening once the activity is destroyed.
 */
package com.quaneto.tamillovevideostatus.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.quaneto.tamillovevideostatus.R;
import com.quaneto.tamillovevideostatus.TestDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CategoryImageCollectionActivityTest {

    private static final int COUNT = 12; // more than fit on screen, so a scroll shows

    @Test
    public void gridOpensViewerAndScrollsToPageViewedLast() throws Exception {
        StringBuilder json = new StringBuilder("{\"new\":{\"images\":{\"Love\":{");
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (int k = 0; k < COUNT; k++) {
            urls.add("http://localhost/img" + k + ".jpg");
            names.add("Pic " + k);
            json.append(k == 0 ? "" : ",").append("\"").append(k).append("\":{\"i\":\"")
                    .append(urls.get(k)).append("\",\"n\":\"").append(names.get(k)).append("\"}");
        }
        // The four closing braces close Love, images, new and the root object.
        TestDatabase.use(json.append("}}}}").toString());

        Intent start = new Intent().putExtra("folderName", "Love"); // as ImagesFragment sends it
        Activity grid = Robolectric.buildActivity(CategoryImageCollectionActivity.class, start).setup().get();
        // Database listeners are called later on the main looper, so without idling the adapter
        // would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = grid.findViewById(R.id.recyclerview_image_category_collection);
        GridLayoutManager layout = (GridLayoutManager) recycler.getLayoutManager();
        assertNotNull(grid.findViewById(R.id.newadview_imagecategorycollection));
        assertEquals(COUNT, recycler.getAdapter().getItemCount());
        assertEquals(0, layout.findFirstVisibleItemPosition());
        // With COUNT at 12, position 10 starts off screen, so the checks after the result show
        // that a real scroll happened.
        assertTrue(layout.findLastVisibleItemPosition() < 10);

        // Position 1 rather than 0, so the passed index cannot be mistaken for a default.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult sent = shadowOf(grid).getNextStartedActivityForResult();
        Intent open = sent.intent;
        assertEquals(FullscreenImageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(CategoryImageCollectionActivity.REQUEST_CODE, sent.requestCode);
        // The -1 fallback makes a missing extra fail the check instead of reading as 0.
        assertEquals(1, open.getIntExtra("img_position", -1));
        assertEquals(urls.get(1), open.getStringExtra("image_url"));
        assertEquals(urls, open.getStringArrayListExtra("all_image_url"));
        assertEquals(names, open.getStringArrayListExtra("all_image_name_list"));

        ActivityController<FullscreenImageActivity> viewer =
                Robolectric.buildActivity(FullscreenImageActivity.class, open).setup();
        FullscreenImageActivity full = viewer.get();
        ViewPager pager = full.findViewById(R.id.viewpager_fullscreen_image);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Pic 1", full.getSupportActionBar().getTitle());
        // Paging alone must update the action bar title, with no further call.
        pager.setCurrentItem(10);
        assertEquals("Pic 10", full.getSupportActionBar().getTitle());
        full.onBackPressed();
        assertTrue(full.isFinishing());
        // Back must finish the viewer with RESULT_OK and report the current page under "pos".
        assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
        Intent result = shadowOf(full).getResultIntent();
        assertEquals(10, result.getIntExtra("pos", -1));

        // Hands the viewer's result to the grid as its activity result; the idle lets the posted
        // scroll run before the layout is read.
        shadowOf(grid).receiveResult(open, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        assertTrue(layout.findLastVisibleItemPosition() >= 10);
    }

    @Test
    public void leavingGridStopsListeningToDatabase() throws Exception {
        TestDatabase.use("{\"new\":{\"images\":{\"Love\":{\"1\":{\"i\":\"http://localhost/a.jpg\",\"n\":\"A\"}}}}}");
        ActivityController<CategoryImageCollectionActivity> grid =
                Robolectric.buildActivity(CategoryImageCollectionActivity.class, new Intent().putExtra("folderName", "Love")).setup();
        RecyclerView recycler = grid.get().findViewById(R.id.recyclerview_image_category_collection);
        FirebaseRecyclerAdapter<?, ?> tiles = (FirebaseRecyclerAdapter<?, ?>) recycler.getAdapter();
        assertTrue(tiles.getSnapshots().isListening());
        // Walking the whole lifecycle down to destroy must detach the adapter's snapshot listener.
        grid.pause().stop().destroy();
        assertFalse(tiles.getSnapshots().isListening());
    }
}
