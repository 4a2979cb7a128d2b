/*
 * Lists the files in the shared statuses folder on external storage as a two-column grid and
 * copies a chosen one into Pictures/TamilLoveVideoStatus. The folder is read once in onCreate into
 * statusfiles, which the inner adapter uses for both its count and its binding. A placeholder text
 * is shown when nothing is found. Each row's save button passes that row's file to saveStatus,
 * which copies the bytes and asks the media scanner to index the copy. Up and Back both leave with
 * a reverse slide.
 */
package com.quaneto.tamillovevideostatus.status;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.quaneto.tamillovevideostatus.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class StatusSaverActivity extends AppCompatActivity {

    RecyclerView recyclerView_status_saver;
    /**
     * Filled only in onCreate. The adapter reads this list directly, so any later change to it
     * must be followed by a notify call on the adapter.
     */
    ArrayList<File> statusfiles = new ArrayList<>();
    private TextView textView_status_saver;
    public final String DIR_SAVE = "/TamilLoveVideoStatus";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_saver);

        getSupportActionBar().setTitle("Status Saver");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView_status_saver = findViewById(R.id.recyclerview_status_saver);
        recyclerView_status_saver.setLayoutManager(new GridLayoutManager(this, 2));
        textView_status_saver = findViewById(R.id.textview_status_saver);

        // A missing folder makes listFiles return null, which leaves the list empty. Hidden
        // entries such as .nomedia are skipped.
        File[] files = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.getName().startsWith(".")) {
                    statusfiles.add(file);
                }
            }
        }
        // The empty text is only made visible here and never hidden again, since the list is not
        // reloaded.
        if (statusfiles.isEmpty()) {
            textView_status_saver.setVisibility(View.VISIBLE);
        }
        recyclerView_status_saver.setAdapter(new StatusSaverAdapter());
    }

    /**
     * Copies the status into Pictures/TamilLoveVideoStatus and asks the media scanner to index the
     * copy.
     */
    private void saveStatus(File status) {
        File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + DIR_SAVE);
        direct.mkdirs();
        // The copy keeps the source file name, so saving the same status again truncates and
        // overwrites the earlier copy.
        File saved = new File(direct + "/" + status.getName());
        // try-with-resources closes both streams, even when a read or write throws.
        try (InputStream in = new FileInputStream(status); OutputStream out = new FileOutputStream(saved)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the file. With the 8192-byte buffer, a 20000-byte file
            // is written in three chunks of 8192, 8192 and 3616 bytes.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // The scan request is sent only after the whole copy has succeeded; an exception skips
            // straight to the catch.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(saved));
            sendBroadcast(mediaScanIntent);
            Snackbar.make(recyclerView_status_saver, "Status saved!", Snackbar.LENGTH_SHORT).show();
        } catch (IOException e) {
            Snackbar.make(recyclerView_status_saver, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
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

    public class StatusSaverAdapter extends RecyclerView.Adapter<StatusSaverAdapter.StatusSaverHolder> {

        @NonNull
        @Override
        public StatusSaverHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_status_saver, parent, false);
            return new StatusSaverHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StatusSaverHolder holder, int position) {
            // Declared final so the listener captures this row's file. Each bind sets a new
            // listener, so a recycled holder saves the file it currently shows.
            final File currentFile = statusfiles.get(position);
            holder.textView_status_saver_name.setText(currentFile.getName());
            Glide.with(StatusSaverActivity.this).load(currentFile).into(holder.imageView_status_saver);
            holder.button_status_saver_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveStatus(currentFile);
                }
            });
        }

        @Override
        public int getItemCount() {
            return statusfiles.size();
        }

        /**
         * Looks up the three row views once, when the holder is created, so binding does not
         * repeat the lookups.
         */
        public class StatusSaverHolder extends RecyclerView.ViewHolder {
            ImageView imageView_status_saver;
            TextView textView_status_saver_name;
            Button button_status_saver_save;

            public StatusSaverHolder(View itemView) {
                super(itemView);
                imageView_status_saver = itemView.findViewById(R.id.imageview_status_saver);
                textView_status_saver_name = itemView.findViewById(R.id.textview_status_saver_name);
                button_status_saver_save = itemView.findViewById(R.id.button_status_saver_save);
            }
        }
    }
}
