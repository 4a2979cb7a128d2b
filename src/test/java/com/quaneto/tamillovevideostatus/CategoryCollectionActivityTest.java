/*
 * Robolectric tests for CategoryCollectionActivity against a fake database holding two rows under
 * new/Love. Setup builds the activity with foldername Love, drains the main looper so the rows
 * bind, and takes the shadow DownloadManager. The tests tap row views and check the started
 * intents, queued requests and snackbar text. A finished download is simulated by creating the
 * file, marking the request successful and broadcasting ACTION_DOWNLOAD_COMPLETE. activity.queueId
 * is read after each tap as the id of the request that tap queued.
 */
package com.quaneto.tamillovevideostatus;

import static com.quaneto.tamillovevideostatus.TestDevice.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CategoryCollectionActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<CategoryCollectionActivity> controller;
    private CategoryCollectionActivity activity;
    private ShadowDownloadManager downloads;

    @Before
    public void open() throws Exception {
        TestDevice.storageAsOnDevice();
        // The tests expect row 1 at adapter position 0 and row 2 at position 1, as row(1) reading
        // Uyire confirms.
        TestDatabase.use("""
                {"new": {"Love": {"1": {"i": "file:///x/1.jpg", "s": "Anbe Vaa", "m": "Kadhal", "v": "http://localhost/v/1.mp4",
                                        "a": "http://localhost/a/1.mp3", "n": "love_1", "md": "Arun"},
                                  "2": {"i": "file:///x/2.jpg", "s": "Uyire", "m": "Mazhai", "v": "http://localhost/v/2.mp4",
                                        "a": "http://localhost/a/2.mp3", "n": "love_2", "md": "Bala"}}}}
                """);
        Intent intent = new Intent(context, CategoryCollectionActivity.class).putExtra("foldername", "Love");
        controller = Robolectric.buildActivity(CategoryCollectionActivity.class, intent).setup();
        activity = controller.get();
        // setup drives the lifecycle to resumed. Idling then lets the database listener deliver
        // the rows before any row view is looked up.
        idle();
        downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void listsCategoryRowsAndOpensVideo() {
        assertEquals("Love", activity.getSupportActionBar().getTitle().toString());
        assertTrue(activity.findViewById(R.id.newadview_categorycollection) instanceof AdView);
        View row = row(1);
        assertEquals("Uyire", ((TextView) row.findViewById(R.id.textview_songname)).getText().toString());
        assertEquals("Mazhai", ((TextView) row.findViewById(R.id.textview_moviename)).getText().toString());

        row.findViewById(R.id.cardview_category_collection).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://localhost/v/2.mp4", video.getStringExtra("video url"));
        assertEquals("http://localhost/a/2.mp3", video.getStringExtra("audio url"));
        assertEquals("Uyire", video.getStringExtra("song name"));
        assertEquals("Mazhai", video.getStringExtra("movie name"));
        assertEquals("love_2", video.getStringExtra("save name"));
        // VideoActivity compares this extra in onBackPressed to choose the slide back.
        assertEquals("CATEGORY_COLLECTION_ACTIVITY", video.getStringExtra("activity"));
    }

    @Test
    public void downloadEnqueuesVideoUnlessAlreadySaved() throws Exception {
        TestDevice.grantStorage();
        tap(0, R.id.linearlayout_downloads_category_collection);
        // One tap gives one request, with row 0's video url and a destination of love_1.mp4 in the
        // saved folder.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(activity.queueId));
        assertEquals(Uri.parse("http://localhost/v/1.mp4"), request.getUri());
        assertEquals(saved("love_1.mp4"), new File(request.getDestination().getPath()));

        // Once the file exists, the second tap must not queue again: the count stays at 1 and a
        // snackbar reports it.
        saved("love_1.mp4").createNewFile();
        tap(0, R.id.linearlayout_downloads_category_collection);
        assertEquals(1, downloads.getRequestCount());
        assertTrue(TestDevice.shows(activity, "File already downloaded!"));
    }

    @Test
    public void shareOpensChooserWithSavedFileOrAfterDownloadSucceeds() throws Exception {
        TestDevice.grantStorage();
        File first = saved("love_1.mp4");
        first.createNewFile();
        tap(0, R.id.linearlayout_share_category_collection);
        assertChooserFor(first);
        // An existing file is shared at once, without any download.
        assertEquals(0, downloads.getRequestCount());

        tap(1, R.id.linearlayout_share_category_collection);
        assertEquals(1, downloads.getRequestCount());
        // A missing file queues a download, and the chooser waits for that download's completion
        // broadcast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        downloaded(activity.queueId, "love_2.mp4");
        assertChooserFor(saved("love_2.mp4"));
    }

    @Test
    public void sharesWaitingAtOnceEachShareTheirOwnVideoOnce() throws Exception {
        // Both shares are queued before either completes. Each completion must open exactly one
        // chooser for its own file, and the first must not also fire the second share.
        TestDevice.grantStorage();
        tap(0, R.id.linearlayout_share_category_collection);
        long first = activity.queueId;
        tap(1, R.id.linearlayout_share_category_collection);
        downloaded(first, "love_1.mp4");
        assertChooserFor(saved("love_1.mp4"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        downloaded(activity.queueId, "love_2.mp4");
        assertChooserFor(saved("love_2.mp4"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingScreenStopsListeningToDatabase() {
        RecyclerView list = activity.findViewById(R.id.recyclerview_category_collection);
        FirebaseRecyclerAdapter<?, ?> rows = (FirebaseRecyclerAdapter<?, ?>) list.getAdapter();
        assertTrue(rows.getSnapshots().isListening());
        // Driving the lifecycle to destroyed must stop the adapter's snapshot listener.
        controller.pause().stop().destroy();
        assertFalse(rows.getSnapshots().isListening());
    }

    @Test
    public void whatsappNeedsWhatsappAndSharesFileThroughProvider() throws Exception {
        TestDevice.grantStorage();
        saved("love_1.mp4").createNewFile();
        tap(0, R.id.linearlayout_whatapp_category_collection);
        // Without a resolvable target package, the tap shows a message and starts nothing.
        assertTrue(TestDevice.shows(activity, "Please install Whatsapp first!"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(whatsapp);
        // The filter makes the added activity resolve an ACTION_SEND intent with a video type in
        // the default category.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "video/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(whatsapp, send);
        tap(0, R.id.linearlayout_whatapp_category_collection);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Here the stream is a content uri from the provider authority, unlike the plain file uri
        // in the chooser case.
        assertEquals("content", stream.getScheme());
        assertEquals("com.quaneto.fileprovider", stream.getAuthority());
        assertNull(shadowOf(activity).getNextStartedActivity()); // one share screen, not two
    }

    /** The download of that id has written the file and reports success. */
    private void downloaded(long id, String name) throws Exception {
        // The file and the successful status are both in place before the broadcast, so the
        // receiver sees a finished download.
        saved(name).createNewFile();
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    private void assertChooserFor(File file) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the share intent in EXTRA_INTENT, and its stream is the saved file's
        // plain file uri.
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerview_category_collection);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so rows
        // are read only after idling.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position, int id) {
        row(position).findViewById(id).performClick();
        // Idling after the click runs the posted work, such as snackbars and receivers, before the
        // assertions.
        idle();
    }

    private static void idle() {
        // Runs every task that is due on the main looper, including database callbacks and
        // broadcast deliveries.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
