/*
 * Plays one song's video and lets the user save its audio track. Every value comes from intent
 * extras set by the opening screen. The video url is streamed into a VideoView, with the thumbnail
 * kept on top until playback is prepared, and the song, movie and music director fill the text
 * views. The download button checks storage permissions through Dexter and queues the audio with
 * the system DownloadManager. A permanently denied permission leads to a dialog that opens the
 * app's settings page, and the activity extra decides whether leaving plays the reverse slide.
 */
package com.quaneto.tamillovevideostatus;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.util.List;

public class VideoActivity extends AppCompatActivity {

    /**
     * This is appended to the public Pictures path by string concatenation, which is why it keeps
     * its leading slash.
     */
    public final String DIR_SAVE = "/TamilLoveVideoStatus";
    private VideoView videoView_video;
    private ImageView imageView_video;
    private TextView textView_video_song, textView_video_movie, textView_video_music_director;
    private Button button_video_download_audio;
    /**
     * Holds the name of the opening screen, which onBackPressed compares to decide on the slide
     * back.
     */
    String activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // Both values are captured as finals for the click listener. A missing save name extra is
        // null, and concatenation then yields the file name "null.mp3".
        final String audioUrl = getIntent().getStringExtra("audio url");
        final String saveName = getIntent().getStringExtra("save name");
        activity = getIntent().getStringExtra("activity");

        getSupportActionBar().setTitle(getIntent().getStringExtra("song name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageView_video = findViewById(R.id.imageview_video);
        Glide.with(this).load(getIntent().getStringExtra("image")).into(imageView_video);

        videoView_video = findViewById(R.id.videoview_video);
        // The MediaController gives the user play, pause and seek controls over the VideoView.
        videoView_video.setMediaController(new MediaController(this));
        videoView_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The thumbnail covers the video only until playback can start.
                imageView_video.setVisibility(View.GONE);
            }
        });
        // The uri is set before start(). VideoView records the start request and begins playback
        // only once the stream has been prepared.
        videoView_video.setVideoURI(Uri.parse(getIntent().getStringExtra("video url")));
        videoView_video.start();

        textView_video_song = findViewById(R.id.textview_video_song);
        textView_video_movie = findViewById(R.id.textview_video_movie);
        textView_video_music_director = findViewById(R.id.textview_video_music_director);
        textView_video_song.setText(getIntent().getStringExtra("song name"));
        textView_video_movie.setText(getIntent().getStringExtra("movie name"));
        textView_video_music_director.setText(getIntent().getStringExtra("music director"));

        button_video_download_audio = findViewById(R.id.button_video_download_audio);
        button_video_download_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the rows of CategoryCollectionActivity: the download runs on this
                // tap only if both storage permissions are already held.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission();
                    if (ContextCompat.checkSelfPermission(VideoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(VideoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        downloadAudio(saveName + ".mp3", audioUrl);
                    }
                } else {
                    // Below API 23, storage permissions are granted at install time, so the
                    // download runs without a check.
                    downloadAudio(saveName + ".mp3", audioUrl);
                }
            }
        });
    }

    /**
     * Queues the audio into Pictures/TamilLoveVideoStatus, unless a file of that name is already
     * there.
     */
    private void downloadAudio(String filename, String url) {
        // Resolves to the public Pictures directory followed by /TamilLoveVideoStatus.
        File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + DIR_SAVE);
        // The return value of mkdirs is ignored; the folder usually exists already after the first
        // save.
        direct.mkdirs();
        // The duplicate check is by name only. For the save name love_1 it looks for love_1.mp3,
        // whatever that file's size or content.
        if (new File(direct + "/" + filename).exists()) {
            Snackbar.make(button_video_download_audio, "File already downloaded!", Snackbar.LENGTH_SHORT).show();
            return;
        }
        // The destination repeats the folder name as a literal rather than using DIR_SAVE, so the
        // two must stay equal for the duplicate check above to find the file.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(filename)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/TamilLoveVideoStatus/" + filename);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        Snackbar.make(button_video_download_audio, "Downloading, please wait!", Snackbar.LENGTH_SHORT).show();
    }

    private void requestStoragePermission() {
        // The listener reacts only to a permanent denial. Grants and ordinary denials need no
        // handling here because the click handler reads the permission state itself.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.isAnyPermissionPermanentlyDenied()) {
                    showSettingsDialog();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continuing straight away shows the system prompt again without an in-app
                // rationale.
                token.continuePermissionRequest();
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                Toast.makeText(VideoActivity.this, "Error occured while granting permission", Toast.LENGTH_SHORT).show();
            }
        })
                .onSameThread()
                .check();
    }

    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need permission");
        builder.setMessage("This app need permission to use this feature. You can grant this from app settings ");
        builder.setPositiveButton("GoTo Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void openSettings() {
        // The explicit Settings component is tried first. If it does not resolve on this device,
        // clearing it leaves the plain ACTION_APPLICATION_DETAILS_SETTINGS intent to be resolved
        // normally.
        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package name is written out literally, so it must match the application id for the
        // right details page to open.
        intent.setData(Uri.parse("package:com.quaneto.tamillovevideostatus"));
        intent.setComponent(cn);
        if (getPackageManager().resolveActivity(intent, 0) == null) {
            intent.setComponent(null);
        }
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is routed through onBackPressed so that the slide-back check there also runs.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only CategoryCollectionActivity opened this screen with a slide; SearchActivtiy did not.
        if ("CATEGORY_COLLECTION_ACTIVITY".equals(activity)) {
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }
}
