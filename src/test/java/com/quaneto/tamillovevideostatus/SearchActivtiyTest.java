/*
 * Exercises the search screen reached from a category's search menu item, on a three-row category
 * written by TestDatabase.use. The @Before grants storage, opens the category and starts
 * SearchActivtiy from the intent the menu item produced. It keeps the controller so a test can end
 * the lifecycle. The find helper chooses the field to search, types a query, taps search and
 * returns the song/movie text of each laid-out row. The tests cover case-insensitive matching, the
 * extras that a tapped card passes to VideoActivity, sharing a saved file through FileProvider,
 * and the download-complete receivers that pending shares register.
 */
package com.quaneto.tamillovevideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Searching a category by song, movie or music director and opening a result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough for every result row to be laid out
public class SearchActivtiyTest {

    private ActivityController<SearchActivtiy> controller;
    private SearchActivtiy search;

    @Before
    public void openSearchFromCategory() throws Exception {
        // Rows 1 and 3 share a music director, and "Mazhai" appears in row 3's song name and in
        // row 2's movie name, so each search field gives a different result for the same word.
        TestDatabase.use("""
                {"new": {"Love": {
                  "1": {"i": "file:/a.jpg", "s": "Anbe Vaa", "m": "Kadhal Nilavu", "v": "http://localhost/1.mp4",
                        "a": "http://localhost/1.mp3", "n": "love_1", "md": "Arun Kumar"},
                  "2": {"i": "file:/b.jpg", "s": "Uyire", "m": "Mazhai Kaalam", "v": "http://localhost/2.mp4",
                        "a": "http://localhost/2.mp3", "n": "love_2", "md": "Bala Murugan"},
                  "3": {"i": "file:/c.jpg", "s": "Mazhai Thuli", "m": "Pirivu", "v": "http://localhost/3.mp4",
                        "a": "http://localhost/3.mp3", "n": "love_3", "md": "Arun Kumar"}}}}""");
        // Granted before the screens are built so that share taps go on to queue downloads instead
        // of asking for permission.
        TestDevice.grantStorage();
        CategoryCollectionActivity category = Robolectric.buildActivity(CategoryCollectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CategoryCollectionActivity.class)
                        .putExtra("foldername", "Love")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(category).clickMenuItem(R.id.action_search);
        Intent started = shadowOf(category).getNextStartedActivity();
        assertEquals(SearchActivtiy.class.getName(), started.getComponent().getClassName());
        // Built from the exact intent the category started, so it carries whatever extras the
        // category put in it.
        controller = Robolectric.buildActivity(SearchActivtiy.class, started).setup();
        search = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void laxPolicy() {
        // StrictMode's VM policy is process-wide, so the death-on-file-URI policy enabled by the
        // share test would otherwise stay on for later tests.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    /** Types the query, taps search and returns "song/movie" for every row shown. */
    private List<String> find(int radio, String query) {
        // Clicking a radio button chooses which field the query is matched against.
        search.findViewById(radio).performClick();
        ((TextView) search.findViewById(R.id.edittext_search)).setText(query);
        search.findViewById(R.id.ib_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = search.findViewById(R.id.recylerView_search);
        List<String> rows = new ArrayList<>();
        // getChildCount counts only the rows that are laid out, which is why the class asks for a
        // 2000dp-tall screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.textview_songname)).getText() + "/"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.textview_moviename)).getText());
        }
        return rows;
    }

    @Test
    public void findsRowsBySongMovieAndMusicDirectorIgnoringCase() {
        // Searching song names for "MAZHAI" finds only row 3; row 2 has the word only in its movie
        // name.
        assertEquals(List.of("Mazhai Thuli/Pirivu"), find(R.id.radionbutton_songs, "MAZHAI"));
        assertEquals(List.of("Uyire/Mazhai Kaalam"), find(R.id.radionbutton_movie, "mazhai"));
        // The two rows with the matching music director come back in data order, row 1 then row 3.
        assertEquals(List.of("Anbe Vaa/Kadhal Nilavu", "Mazhai Thuli/Pirivu"), find(R.id.radionbutton_md, "aRUN"));
        // With no match, no rows are laid out and the helper returns an empty list.
        assertEquals(List.of(), find(R.id.radionbutton_md, "nobody"));
    }

    @Test
    public void resultCardOpensVideoWithThatRow() {
        find(R.id.radionbutton_md, "arun");
        RecyclerView list = search.findViewById(R.id.recylerView_search);
        // Child 1 of the music-director results is row 3, so every extra checked below must be row
        // 3's.
        list.getChildAt(1).findViewById(R.id.cardview_search).performClick();
        Intent video = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        Bundle x = video.getExtras();
        // The last extra, "activity", tells the player which screen opened it.
        assertEquals(List.of("http://localhost/3.mp4", "Mazhai Thuli", "Pirivu", "http://localhost/3.mp3", "love_3",
                        "Arun Kumar", "SEARCH_ACTIVITY"),
                List.of(x.getString("video url"), x.getString("song name"), x.getString("movie name"),
                        x.getString("audio url"), x.getString("save name"), x.getString("music director"),
                        x.getString("activity")));
    }

    @Test
    public void sharesSavedVideoThroughFileProvider() throws Exception {
        // Runs before saved() so the file lands under the storage root the FileProvider path
        // covers, and clears FileProvider's cached roots from earlier tests.
        TestDevice.storageAsOnDevice();
        File video = TestDevice.saved("love_1.mp4");
        // Named from row 1's "n" field plus ".mp4", so the share uses this existing file.
        video.createNewFile();
        // A device process of an app targeting API 24+ starts with this policy, and search may be
        // the first screen it restores.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        find(R.id.radionbutton_songs, "anbe");
        RecyclerView list = search.findViewById(R.id.recylerView_search);
        list.getChildAt(0).findViewById(R.id.linearlayout_share_search).performClick();
        // The share goes through a chooser whose EXTRA_INTENT holds the send intent.
        Intent share = shadowOf(search).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Expects a content URI from the "com.quaneto.fileprovider" authority; a file: URI would
        // trip the death policy set above when the chooser starts.
        assertEquals(FileProvider.getUriForFile(search, "com.quaneto.fileprovider", video),
                share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sharesWaitingForDownloadEndWithTheirDownloadOrTheScreen() {
        find(R.id.radionbutton_md, "arun");
        RecyclerView list = search.findViewById(R.id.recylerView_search);
        // queueId is read right after the first share tap, so it holds that share's download id
        // before the second tap.
        list.getChildAt(0).findViewById(R.id.linearlayout_share_search).performClick();
        long failing = search.queueId;
        list.getChildAt(1).findViewById(R.id.linearlayout_whatapp_search).performClick();
        // Each waiting share has registered its own receiver for ACTION_DOWNLOAD_COMPLETE.
        assertEquals(2, waitingShares());

        Context app = RuntimeEnvironment.getApplication();
        // Marks the first request as failed in the shadow DownloadManager, so a status query for
        // that id reports failure.
        shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(failing))
                .setStatus(DownloadManager.STATUS_FAILED);
        // The broadcast names only the failing id, so only that share's receiver should act and
        // unregister; the other stays.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, failing));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestDevice.shows(search, "Download failed!"));
        assertEquals(1, waitingShares());

        // Destroying the screen must unregister the receiver still waiting, leaving none.
        controller.pause().stop().destroy();
        assertEquals(0, waitingShares());
    }

    /**
     * Counts the receivers across the whole application that would get a download-complete
     * broadcast.
     */
    private static int waitingShares() {
        return shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size();
    }
}
