/*
 * Lists the .mp3 files found directly in the app's folder under the public Pictures directory as a
 * grid, and lets each one be opened full screen, shared through a chooser or sent to WhatsApp.
 * onCreate picks the column count from the screen's diagonal and orientation, scans the folder
 * into downloadsinfiles and hands that same list to the adapter. A pull-to-refresh rescans into
 * the list and notifies the adapter. On Android 6.0 and above, share taps first start the Dexter
 * storage-permission request, which may lead to a settings dialog, and share only if both storage
 * permissions are held. Back and Up both close the screen with the same slide animation.
 */
package com.quaneto.tamillovevideostatus.downloads;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quaneto.tamillovevideostatus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadsAudio extends AppCompatActivity {
    RecyclerView recyclerView_downloads_audio;
    MyDownloadsAudioAdapter myAdapter;
    /**
     * The one list behind the grid; the adapter keeps this same object, so getListFiles must clear
     * and refill it in place, never replace it, for notifyDataSetChanged to show a rescan.
     */
    ArrayList<File>downloadsinfiles = new ArrayList<>();
    private SmartRefreshLayout smartRefreshLayout_downloads_audio;
    private RecyclerView.LayoutManager layoutManager_downloads_audio;
    private TextView textView_downloads_audio;
    /**
     * Appended straight onto the public Pictures directory path, so the leading slash is the
     * separator; the scan, the refresh and both share methods build the folder the same way.
     */
    public final String DIR_SAVE = "/TamilLoveVideoStatus";

    /**
     * Filled by getMetrics in onCreate; its pixel sizes and physical dpi give the screen diagonal.
     */
    DisplayMetrics dm = new DisplayMetrics();

    static int width;
    static int height;
    static int widthDisplay;
    static float scale;
    static Display display;
    static DisplayMetrics displayMetrics;

    /**
     * Grid column count, 2 at first; being static, it outlives one instance, and a diagonal of 2.5
     * inches or less matches no branch below and keeps whatever value it already holds.
     */
    static int photoCount = 2;

    static double screenInches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads_audio);

        displayMetrics = getResources().getDisplayMetrics();
        display = getWindowManager().getDefaultDisplay();
        scale = getResources().getDisplayMetrics().density;

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Diagonal in inches from pixels over physical dots per inch on each axis; 1080 by 1920
        // pixels at 400 dpi gives sqrt(2.7 squared + 4.8 squared), about 5.51, so the 5.5 to 6.5
        // branch applies and the grid gets 2 columns.
        screenInches = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));

        width = display.getWidth();
        height = display.getHeight();

        // grid column count by screen diagonal and orientation
        if (screenInches > 2.5 && screenInches <= 4.5) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            }
        } else if (screenInches > 4.5 && screenInches <= 5.0) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            }
        } else if (screenInches > 5.0 && screenInches <= 5.5) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            }
        } else if (screenInches > 5.5 && screenInches <= 6.5) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            }
        } else if (screenInches > 6.5 && screenInches <= 7.0) {
            // Every smaller range gives 2 columns in both orientations; from this range on,
            // landscape gets 3.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 3;
                widthDisplay = dm.widthPixels;
            }
        } else if (screenInches > 7.0) {
            // Above 7 inches portrait gets 3 and landscape 4; for example 1200 by 1920 pixels at
            // 240 dpi gives sqrt(25 + 64), about 9.4 inches, so that screen held sideways shows 4
            // columns.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 3;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 4;
                widthDisplay = dm.widthPixels;
            }
        }

        getSupportActionBar().setTitle("Downloads Audio");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Built after the branch above so it takes the column count chosen for this screen.
        layoutManager_downloads_audio = new GridLayoutManager(this, photoCount);
        recyclerView_downloads_audio = findViewById(R.id.recylerView_downloads_audio);
        recyclerView_downloads_audio.setHasFixedSize(true);
        recyclerView_downloads_audio.setLayoutManager(layoutManager_downloads_audio);

        textView_downloads_audio = findViewById(R.id.textview_downloads_audio);

        // Share hands on file:// URIs, as the category screens do, whose empty VM policy lets
        // them through; this screen can be reached without passing one of those.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        //to fetch the files
        File downaudiofolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+DIR_SAVE);
        // Scanned before the adapter exists so the grid opens already filled.
        getListFiles(downaudiofolder);
        try {
            // A second pass runs only when the first found no .mp3 file; the finally shows the
            // empty-state text if the list is still empty, even when that pass throws.
            if (downloadsinfiles.isEmpty()) getListFiles(downaudiofolder);
        } finally {
            if (downloadsinfiles.isEmpty()) textView_downloads_audio.setVisibility(View.VISIBLE);
        }
        // The adapter receives downloadsinfiles itself, so later in-place rescans reach it without
        // a new adapter.
        myAdapter = new MyDownloadsAudioAdapter(downloadsinfiles);
        recyclerView_downloads_audio.setAdapter(myAdapter);

        smartRefreshLayout_downloads_audio = findViewById(R.id.refreshlayout_downloads_audio);
        smartRefreshLayout_downloads_audio.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The indicator is told to close after a 2000 ms delay, while the rescan below
                // runs at once on this thread; the empty-state text stays as onCreate left it.
                refreshLayout.finishRefresh(2000);
                File audiofolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+DIR_SAVE);
                getListFiles(audiofolder);
                // Needed because getListFiles changed the shared list in place without telling the
                // adapter.
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds downloadsinfiles from the files directly inside parentdir; clearing first keeps
     * repeated calls from piling up entries, and when listFiles returns null (folder missing, not
     * a directory or unreadable) the list is left empty.
     */
    private void getListFiles(File parentdir){
        //to get only the audio files
        downloadsinfiles.clear();
        File[] files = parentdir.listFiles();
        if (files != null) {
            for (File file : files){
                // Case-sensitive suffix test: song.mp3 is kept, while song.MP3 and subfolders are
                // not.
                if (file.getName().endsWith(".mp3")){
                    // File equality compares paths, so a path already in the list is not added
                    // twice.
                    if (!downloadsinfiles.contains(file)) {
                        downloadsinfiles.add(file);
                    }
                }
            }
        }
    }

    //permission requesting...
    private void requestStoragePermission() {
        // Asks for read and write external storage together; the listener reacts only to a
        // permanent denial, by offering the settings screen, so callers must check the grant
        // themselves.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // A permanently denied permission can no longer be asked for through a dialog,
                // leaving the app's settings page as the only way to grant it.
                if (report.isAnyPermissionPermanentlyDenied()) {
                    showSettingsDialog();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Goes straight on to the system dialog without showing any explanation first.
                token.continuePermissionRequest();
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                Toast.makeText(DownloadsAudio.this, "Error occured while granting permission", Toast.LENGTH_SHORT).show();
            }
        })
                .onSameThread()
                .check();
    }

    /**
     * Shown after a permanent denial; the positive button opens the app's details settings and
     * Cancel just closes the dialog.
     */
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

        // The explicit component targets the system Settings app's details screen; where there is
        // no such screen, the action alone finds its own. The package in the URI is a literal and
        // must equal this app's id.
        ComponentName cn = new ComponentName("com.android.settings",
                "com.android.settings.applications.InstalledAppDetails");
        Intent i = new Intent();
        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:com.quaneto.tamillovevideostatus");
        i.setData(uri);
        i.setComponent(cn);
        if (getPackageManager().resolveActivity(i, 0) == null) {
            i.setComponent(null);
        }
        startActivity(i);
    }
    //permission requesting...

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen with the same slide-out as the back key; any other item
        // returns false so it is not consumed here.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
            return true;
        }
        return false;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide replaces the default close animation of the finishing
        // activity.
        overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
    }

    //Adapter
    public  class  MyDownloadsAudioAdapter extends RecyclerView.Adapter<MyDownloadsAudioAdapter.DownloadsAudioFileHolder> {
        //creating file to create list to store the all the downloads status audio file.
        ArrayList<File> downloadsAudiofilesList = new ArrayList<>();

        // create constructor to initialize the list sent by the activity
        public MyDownloadsAudioAdapter(ArrayList<File> downloadsAudiofilesList) {
            // Holds the activity's list object, so binding and getItemCount always see the latest
            // in-place scan.
            this.downloadsAudiofilesList = downloadsAudiofilesList;
        }
        @NonNull
        @Override
        public DownloadsAudioFileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With attachToRoot false, RecyclerView attaches the item itself while the parent
            // still supplies its layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloads_audio,parent,false);
            return new MyDownloadsAudioAdapter.DownloadsAudioFileHolder(view);
        }
        @Override
        public void onBindViewHolder(@NonNull final DownloadsAudioFileHolder holder, int position) {
            // Listeners are set again on every bind and capture this position's file, so a
            // recycled holder never acts on the file it showed before.
            final File currentFile = downloadsAudiofilesList.get(position);
            holder.textView_song_name.setText(currentFile.getName());

            holder.imageView_downloads_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent showfullscreen = new Intent(DownloadsAudio.this, DownloadsAudioFull.class);
                    // Passes the absolute path as a string under the key CurrentAudioUri.
                    showfullscreen.putExtra("CurrentAudioUri", currentFile.toString());
                    startActivity(showfullscreen);
                    overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                }
            });

            holder.imageButton_downloads_audio_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runtime permissions exist from Android 6.0; older versions grant them at
                    // install, so there the share goes ahead at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        requestStoragePermission();
                        // The grant is read right after the request starts, so this tap shares
                        // only if both permissions were already held; a grant made in the dialog
                        // that the request opens counts on a later tap.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(DownloadsAudio.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(DownloadsAudio.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        ) {
                            shareAudioFile(currentFile);
                        }
                    }else {
                        shareAudioFile(currentFile);
                    }
                }
            });

            holder.imageButton_downloads_audio_whatapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        requestStoragePermission();
                        // Same permission gate as the share button, leading to the WhatsApp send
                        // instead.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(DownloadsAudio.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(DownloadsAudio.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        ) {
                            shareWhatAppAudioFile(currentFile);
                        }
                    }else {
                        shareWhatAppAudioFile(currentFile);
                    }
                }
            });

        }

        /**
         * The path is rebuilt from the folder and the file name, so only files directly in the app
         * folder can be shared, and existence is checked again because the file may be gone since
         * the last scan.
         */
        public void shareAudioFile(File audiofileloc){
            File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + DIR_SAVE);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/mp3");
            File audiotoshare = new File(path + "/" + audiofileloc.getName());
            if (audiotoshare.exists()) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audiotoshare));
                startActivity(Intent.createChooser(intent, "Share Video!"));
            } else {
                // Tapping Okay only dismisses the Snackbar, since its click handler is empty.
                Snackbar.make(recyclerView_downloads_audio, "File Not found!", Snackbar.LENGTH_SHORT)
                        .setAction("Okay", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
            }
        }

        public void shareWhatAppAudioFile(File audiofileloc){
            File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + DIR_SAVE);
            File withurifile = new File(path + "/" + audiofileloc.getName());
            if (withurifile.exists()){
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                // The authority must match a FileProvider declared in the manifest whose paths
                // cover this folder; otherwise getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(DownloadsAudio.this, "com.quaneto.fileprovider", withurifile);
                // Restricts the send to that one package, so no chooser appears.
                intent.setPackage("com.whatsapp");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the receiving app read the content URI without holding storage permission
                // itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // resolveActivity returns null when no installed activity in that package handles
                // the send, as when WhatsApp is absent.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Snackbar.make(recyclerView_downloads_audio, "Please install Whatsapp first!", Snackbar.LENGTH_SHORT)
                            .setAction("Okay", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                }
            }else{
                Snackbar.make(recyclerView_downloads_audio, "File Not found!", Snackbar.LENGTH_SHORT)
                        .setAction("Okay", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
            }
        }

        @Override
        public int getItemCount() {
            // Size of the shared list, so after a rescan the count matches once
            // notifyDataSetChanged runs.
            return downloadsAudiofilesList.size();
        }

        public class DownloadsAudioFileHolder extends RecyclerView.ViewHolder {
            ImageView imageView_downloads_audio;
            TextView textView_song_name;
            ImageButton imageButton_downloads_audio_share,imageButton_downloads_audio_whatapp;
            public DownloadsAudioFileHolder(View itemView) {
                // Looks up the four views once per inflated item so every later bind reuses them.
                super(itemView);
                imageView_downloads_audio = itemView.findViewById(R.id.imageview_downloads_audio);
                imageButton_downloads_audio_share = itemView.findViewById(R.id.imgbtn_downloads_audio_share);
                imageButton_downloads_audio_whatapp = itemView.findViewById(R.id.imgbtn_downloads_audio_whatapp);
                textView_song_name = itemView.findViewById(R.id.textView_downloads_songname);
            }
        }
    }
}
