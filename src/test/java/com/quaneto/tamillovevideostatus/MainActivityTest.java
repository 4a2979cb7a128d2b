/*
 * Drives the launcher screen from start to finish under Robolectric, on JSON data written by
 * TestDatabase.use before the activity is built. The first test checks that the manifest's
 * launcher resolves to MainActivity and reads its two tabs. It then clicks a video category row,
 * an image category row and the downloads menu item, and checks which activity each one starts and
 * the folder extra it carries. The second test checks that both category lists'
 * FirebaseRecyclerAdapter snapshots are listening while the screen is up and stop when it is
 * destroyed.
 */
package com.quaneto.tamillovevideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.quaneto.tamillovevideostatus.downloads.DownloadsAudio;
import com.quaneto.tamillovevideostatus.image.CategoryImageCollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherListsVideoAndImageCategoriesAndOpensThemAndDownloads() throws Exception {
        // Set before the activity is built so its lists load this data; video category "2" becomes
        // row index 1 and the image category "1" becomes row index 0.
        TestDatabase.use("""
                {"new": {"category": {"1": {"i": "file:///x/a.jpg", "n": "Love", "total": 25},
                                      "2": {"i": "file:///x/b.jpg", "n": "Sad", "total": 12}},
                         "images": {"category": {"1": {"i": "file:///x/c.jpg", "n": "Flowers", "total": 10}}}}}
                """);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs the tasks queued on the main looper so the data callbacks are posted and the rows
        // are bound before anything looks them up.
        idle();

        TabLayout tabs = activity.findViewById(R.id.tablayout_main);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Videos", tabs.getTabAt(0).getText().toString());
        assertEquals("Images", tabs.getTabAt(1).getText().toString());

        View sad = row(activity.findViewById(R.id.recyclerview_category), 1);
        assertEquals("Sad", text(sad, R.id.textview_category_name));
        // The row shows the category's total followed by "+ songs", so a total of 12 reads "12+
        // songs".
        assertEquals("12+ songs", text(sad, R.id.textview_songs_count));
        sad.findViewById(R.id.cardview_category).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only the
        // next launch.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryCollectionActivity.class.getName(), opened.getComponent().getClassName());
        // The video category screen gets its folder under "foldername" in lower case, while the
        // image screen checked below uses "folderName".
        assertEquals("Sad", opened.getStringExtra("foldername"));

        // Selecting the images tab and then idling lets the image list bind before its row is
        // read.
        tabs.getTabAt(1).select();
        idle();
        View flowers = row(activity.findViewById(R.id.recyclerview_images_category), 0);
        assertEquals("Flowers", text(flowers, R.id.textview_image_category_name));
        assertEquals("10+ images", text(flowers, R.id.textview_image_category_count));
        flowers.findViewById(R.id.cardview_images_category).performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryImageCollectionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Flowers", opened.getStringExtra("folderName"));

        shadowOf(activity).clickMenuItem(R.id.action_downloads);
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadsAudio.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void leavingMainScreenStopsBothCategoryListeners() {
        // No data is set here because the test checks only the listening state of the two
        // adapters, not their rows.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        FirebaseRecyclerAdapter<?, ?> videos = adapter(main.get().findViewById(R.id.recyclerview_category));
        FirebaseRecyclerAdapter<?, ?> images = adapter(main.get().findViewById(R.id.recyclerview_images_category));
        assertTrue(videos.getSnapshots().isListening() && images.getSnapshots().isListening());
        // The adapters were captured before the lifecycle ends, so their snapshots can still be
        // checked after the views are destroyed.
        main.pause().stop().destroy();
        assertFalse(videos.getSnapshots().isListening());
        assertFalse(images.getSnapshots().isListening());
    }

    /**
     * The cast holds only while the list's adapter is a FirebaseRecyclerAdapter; any other adapter
     * throws ClassCastException.
     */
    private static FirebaseRecyclerAdapter<?, ?> adapter(RecyclerView list) {
        return (FirebaseRecyclerAdapter<?, ?>) list.getAdapter();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so
     * reading itemView then throws NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
