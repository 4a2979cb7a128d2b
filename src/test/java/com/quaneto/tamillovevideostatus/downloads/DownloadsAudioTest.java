/*
 * Tests the list of saved audio in Pictures/TamilLoveVideoStatus, using files each test creates in
 * the folder that @Before makes after laying out storage as on a device. open builds
 * DownloadsAudio from a plain intent, idles the looper and keeps its RecyclerView, which row and
 * name then read from. The tests cover four things: listing only .mp3 files, playing one in
 * DownloadsAudioFull with its play/pause button, the empty-folder text with pull-to-refresh, and
 * the whatapp and share buttons. @After resets the StrictMode VM policy that the share test sets.
 */
package com.quaneto.tamillovevideostatus.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaneto.tamillovevideostatus.R;
import com.quaneto.tamillovevideostatus.TestDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DownloadsAudioTest {

    private File dir;
    private Activity activity;
    private RecyclerView list;

    @Before
    public void makeFolder() {
        // Storage is laid out first so dir resolves under the external storage root that the
        // FileProvider path covers.
        TestDevice.storageAsOnDevice();
        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TamilLoveVideoStatus");
        dir.mkdirs();
    }

    @After
    public void laxPolicy() {
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    private void open() {
        // MainActivity's "Downloads" item sends a plain intent.
        activity = Robolectric.buildActivity(DownloadsAudio.class, new Intent(RuntimeEnvironment.getApplication(), DownloadsAudio.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.recylerView_downloads_audio);
    }

    private View row(int position, int id) {
        // A position that is not bound has no view holder, so this throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String name(int position) {
        return ((TextView) row(position, R.id.textView_downloads_songname)).getText().toString();
    }

    @Test
    public void listsOnlyMp3AndPlaysTappedOne() throws Exception {
        // clip.mp4 sits beside the two mp3 files to show that other extensions are left out.
        for (String name : new String[] {"one.mp3", "two.mp3", "clip.mp4"}) new File(dir, name).createNewFile();
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.textview_downloads_audio).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // Compared as sets because the test does not fix the list's order.
        assertEquals(Set.of("one.mp3", "two.mp3"), Set.of(name(0), name(1)));

        row(0, R.id.imageview_downloads_audio).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadsAudioFull.class.getName(), play.getComponent().getClassName());
        // Built from the name shown in row 0, whichever of the two files that is.
        File file = new File(dir, name(0));
        assertEquals(file.getAbsolutePath(), play.getStringExtra("CurrentAudioUri"));

        // Registers 60000 ms of media with no preparation delay for this file, so the shadow
        // player can prepare it when DownloadsAudioFull starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        DownloadsAudioFull full = Robolectric.buildActivity(DownloadsAudioFull.class, play).setup().get();
        // Playback begins as soon as the full player opens.
        assertTrue(full.mediaPlayer.isPlaying());
        Button button = full.findViewById(R.id.button_downloads_audio_full_play);
        // The first click pauses and relabels the button "Play"; the second click resumes
        // playback.
        button.performClick();
        assertEquals(State.PAUSED, shadowOf(full.mediaPlayer).getState());
        assertEquals("Play", button.getText().toString());
        button.performClick();
        assertEquals(State.STARTED, shadowOf(full.mediaPlayer).getState());
    }

    @Test
    public void emptyFolderShowsTextAndPullRefreshListsNewFile() throws Exception {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textview_downloads_audio).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());

        // The file is added after open, so only the refresh can bring it into the list.
        new File(dir, "new.mp3").createNewFile();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshlayout_downloads_audio);
        // A pull ends in the SwipeRefreshLayout listener; setRefreshing(true) would not call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("new.mp3", name(0));
    }

    @Test
    public void sharesFileAndNeedsWhatsApp() throws Exception {
        // A device process of an app targeting API 24+ starts with this policy (ActivityThread).
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        File song = new File(dir, "song.mp3");
        song.createNewFile();
        // Granted so the share taps reach their intents instead of asking for permission.
        TestDevice.grantStorage();
        open();

        // No app handles the whatapp share under Robolectric, so the screen answers with a
        // Snackbar.
        row(0, R.id.imgbtn_downloads_audio_whatapp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView snack = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Please install Whatsapp first!", snack.getText().toString());

        row(0, R.id.imgbtn_downloads_audio_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Either form is accepted: a file: URI or a FileProvider content URI for the same file.
        assertTrue(stream.equals(Uri.fromFile(song))
                || stream.equals(FileProvider.getUriForFile(activity, "com.quaneto.fileprovider", song)));
    }
}
