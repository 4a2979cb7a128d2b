/*
 * Plays one downloaded audio file whose absolute path arrives in the CurrentAudioUri extra. A
 * single MediaPlayer is created and started in onCreate. The button toggles between pause and
 * resume, and its label tracks the player state. onDestroy releases the player, and both Up and
 * Back finish with a slide back.
 */
package com.quaneto.tamillovevideostatus.downloads;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quaneto.tamillovevideostatus.R;

import java.io.File;

public class DownloadsAudioFull extends AppCompatActivity {

    /**
     * Stays null when the file cannot be played, which is why onDestroy checks before releasing.
     */
    MediaPlayer mediaPlayer;
    private Button button_downloads_audio_full_play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads_audio_full);

        // DownloadsAudio passes the absolute path, not a content URI.
        File file = new File(getIntent().getStringExtra("CurrentAudioUri"));
        getSupportActionBar().setTitle(file.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        button_downloads_audio_full_play = findViewById(R.id.button_downloads_audio_full_play);

        // create returns null when the file is missing or cannot be decoded.
        mediaPlayer = MediaPlayer.create(this, Uri.fromFile(file));
        if (mediaPlayer == null) {
            Toast.makeText(this, "Cannot play this file", Toast.LENGTH_SHORT).show();
            // Returning here leaves the button without a listener and with its layout text, so
            // taps do nothing.
            return;
        }
        mediaPlayer.start();
        button_downloads_audio_full_play.setText("Pause");

        // The button text is what a tap will do.
        button_downloads_audio_full_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    button_downloads_audio_full_play.setText("Play");
                } else {
                    mediaPlayer.start();
                    button_downloads_audio_full_play.setText("Pause");
                }
            }
        });
        // After completion isPlaying is false, so the next tap takes the start branch and plays
        // the file again from the beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                button_downloads_audio_full_play.setText("Play");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Must follow finish so the reverse slide replaces the default exit transition.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
