/*
 * Runs the status saver flow end to end. A fake WhatsApp statuses folder in external storage holds
 * two media files and a .nomedia file. The test enters through the category screen's Status Saver
 * menu item and checks that only the two media files are listed and the empty text is hidden.
 * Tapping save on a row must write a byte-identical copy under Pictures/TamilLoveVideoStatus. A
 * second test opens the saver with no files set up and expects the empty text to be shown.
 */
package com.quaneto.tamillovevideostatus.status;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaneto.tamillovevideostatus.CategoryCollectionActivity;
import com.quaneto.tamillovevideostatus.R;
import com.quaneto.tamillovevideostatus.TestDevice;
import com.quaneto.tamillovevideostatus.TestDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StatusSaverActivityTest {

    /**
     * Builds the activity through setup, then idles the main looper so posted work finishes before
     * any assertion reads the views.
     */
    private static Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(StatusSaverActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listsStatusesAndSavesExactCopy() throws Exception {
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        Files.write(new File(statuses, "a.jpg").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(statuses, "b.mp4").toPath(), new byte[] {4, 5, 6, 7});
        // The .nomedia entry must be left out of the list; the count of 2 below checks this.
        new File(statuses, ".nomedia").createNewFile();

        // The app's way in: the category screen's "Status Saver" item, storage granted.
        TestDatabase.use("{\"new\":{\"Love\":{}}}");
        TestDevice.grantStorage();
        // The category screen reads the database, so it needs the tree set above before it is
        // built.
        Activity category = Robolectric.buildActivity(CategoryCollectionActivity.class, new Intent().putExtra("foldername", "Love")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(category).clickMenuItem(R.id.action_saver);
        Intent started = shadowOf(category).getNextStartedActivity();
        assertEquals(StatusSaverActivity.class.getName(), started.getComponent().getClassName());

        Activity saver = open(started);
        assertEquals(View.GONE, saver.findViewById(R.id.textview_status_saver).getVisibility());
        RecyclerView list = saver.findViewById(R.id.recyclerview_status_saver);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        String name = ((TextView) first.findViewById(R.id.textview_status_saver_name)).getText().toString();
        String other = ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textview_status_saver_name)).getText().toString();
        // The files are compared as a set, so the test does not depend on the order of the
        // listing.
        assertEquals(Set.of("a.jpg", "b.mp4"), Set.of(name, other));

        first.findViewById(R.id.button_status_saver_save).performClick();
        // The copy path uses whichever name the first row shows; for a.jpg the three bytes 1, 2, 3
        // must match exactly.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TamilLoveVideoStatus/" + name);
        assertArrayEquals(Files.readAllBytes(new File(statuses, name).toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void noStatusesShowsEmptyText() {
        // A bare intent, with no statuses folder created in this test, so the list is empty.
        Activity saver = open(new Intent());
        assertEquals(View.VISIBLE, saver.findViewById(R.id.textview_status_saver).getVisibility());
    }
}
