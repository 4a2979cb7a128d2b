/*
 * Opens VideoActivity the way a user does, by clicking the second row of a two-row category
 * written by TestDatabase.use, and keeps the started activity for the tests. One test checks the
 * row's song, movie and music director texts and the action bar title. It also checks that the
 * VideoView got the row's video URL and was started. The other test grants storage, taps download
 * audio and checks for one DownloadManager request that saves the row's mp3 into
 * Pictures/TamilLoveVideoStatus under the row's "n" field. It then creates that file and checks
 * that a second tap queues nothing and shows "File already downloaded!".
 */
package com.quaneto.tamillovevideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowVideoView;

/** A category row opens the player with that row's names, video and audio download. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private VideoActivity video;

    @Before
    public void openSecondRow() throws Exception {
        TestDatabase.use("""
                {"new": {"Test": {
                  "1": {"i": "file:/a.jpg", "s": "Anbe Vaa", "m": "Kadhal Nilavu", "v": "http://localhost/1.mp4",
                        "a": "http://localhost/1.mp3", "n": "test_1", "md": "Arun Kumar"},
                  "2": {"i": "file:/b.jpg", "s": "Uyire", "m": "Mazhai Kaalam", "v": "http://localhost/2.mp4",
                        "a": "http://localhost/2.mp3", "n": "test_2", "md": "Bala Murugan"}}}}""");
        Context app = RuntimeEnvironment.getApplication();
        CategoryCollectionActivity category = Robolectric.buildActivity(CategoryCollectionActivity.class,
                new Intent(app, CategoryCollectionActivity.class).putExtra("foldername", "Test")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = category.findViewById(R.id.recyclerview_category_collection);
        // Position 1 is entry "2", so the player must show that row's fields and not the first
        // row's.
        rows.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.cardview_category_collection).performClick();
        Intent started = shadowOf(category).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) video.findViewById(id)).getText().toString();
    }

    @Test
    public void showsRowNamesAndPlaysItsVideo() {
        // The action bar title repeats the song name.
        assertEquals(List.of("Uyire", "Mazhai Kaalam", "Bala Murugan", "Uyire"),
                List.of(text(R.id.textview_video_song), text(R.id.textview_video_movie),
                        text(R.id.textview_video_music_director), video.getSupportActionBar().getTitle().toString()));
        ShadowVideoView player = shadowOf((android.widget.VideoView) video.findViewById(R.id.videoview_video));
        assertEquals("http://localhost/2.mp4", player.getVideoURIString());
        // START means playback was started, not just that the URI was set.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void downloadAudioQueuesMp3OnceThenReportsItExists() throws Exception {
        // Granted before the tap so the download is queued instead of turning into a permission
        // request.
        TestDevice.grantStorage();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) video.getSystemService(Context.DOWNLOAD_SERVICE));
        File mp3 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "TamilLoveVideoStatus/test_2.mp3");

        video.findViewById(R.id.button_video_download_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0); // Robolectric numbers requests from 0
        assertEquals("http://localhost/2.mp3", shadowOf(request).getUri().toString());
        // Both paths are made absolute so they compare equal however the destination was given.
        assertEquals(mp3.getAbsolutePath(), new File(shadowOf(request).getDestination().getPath()).getAbsolutePath());

        // createNewFile returns true only if the file did not exist yet, which shows the first tap
        // only queued a request and wrote nothing.
        assertTrue(mp3.createNewFile());
        video.findViewById(R.id.button_video_download_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at 1 because the existing file keeps a second request from being queued.
        assertEquals(1, downloads.getRequestCount());
        assertTrue(TestDevice.shows(video, "File already downloaded!"));
    }
}
