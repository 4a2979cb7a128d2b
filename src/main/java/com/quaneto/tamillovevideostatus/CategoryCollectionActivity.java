/*
 * Shows one category of video entries read live from the Firebase Realtime Database under
 * new/<foldername>, and lets each row open a player screen, download its video or share it.
 * onCreate reads the folder name from the intent, measures the screen, and builds a
 * FirebaseRecyclerAdapter whose rows bind text and a Glide image and wire four click handlers.
 * Downloads go through DownloadManager into Pictures/TamilLoveVideoStatus. The share paths reuse a
 * file already on disk or start a download and register a completion receiver that retries the
 * share; those receivers sit in a list that unregisterDownloadReceiver and onDestroy empty. Row
 * actions and the saver and search menu items are gated on both external storage permissions,
 * requested through Dexter.
 */
package com.quaneto.tamillovevideostatus;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.quaneto.tamillovevideostatus.animation.AnimationUtil;
import com.quaneto.tamillovevideostatus.model.ModelCategoryCollection;
import com.quaneto.tamillovevideostatus.status.StatusSaverActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the Firebase adapter, the DownloadManager and the pending share receivers as instance
 * state; the screen-size fields are static, so all instances share the values written by the
 * latest onCreate.
 */
public class CategoryCollectionActivity extends AppCompatActivity {

    /**
     * Parent of every snackbar made by showSnack; it is looked up in onCreate, before any row or
     * menu click can reach showSnack.
     */
    CoordinatorLayout coordinatorLayout;
    private RecyclerView recyclerView_category_collection;
    private RecyclerView.LayoutManager layoutManager_category_collection;
    private DatabaseReference databaseReference_category_collection;
    private FirebaseRecyclerAdapter<ModelCategoryCollection, CategoryCollectionViewholder> firebaseRecyclerAdapter_category_collection;

    /**
     * Set in onCreate and hidden by whichever row image of this screen finishes loading first.
     */
    private ProgressBar progressBar_category_collection;

    FirebaseRecyclerOptions<ModelCategoryCollection> options;

    /**
     * Starts with a slash because it is appended straight onto the Pictures directory path.
     * downloadFile's destination repeats the same folder as a literal, and the exists() checks in
     * downloadFile, shareFile and shareWhatapp find a finished download only while the two agree.
     */
    public final String DIR_SAVE = "/TamilLoveVideoStatus";
    /**
     * Fetched anew on each downloadFile call; the share receivers query through this field, so
     * downloadFile must have run before any of them fires.
     */
    private DownloadManager downloadManager_category_collection;
    /**
     * Id of the most recently queued download; each share path copies it into a final local right
     * after calling downloadFile, so a later download does not change which job its receiver waits
     * for.
     */
    long queueId;
    /**
     * The "foldername" extra, used as the action bar title, as the child key under "new" for the
     * query, and as the "title" extra passed to the search screen.
     */
    String title;

    private boolean recyclerView_category_collection_scrollState = false;

    int previousPosition = 0;

    String post_key;

    AdView mAdView;

    /**
     * Holds only the most recently created share receiver; the list below is what keeps track of
     * all of them.
     */
    BroadcastReceiver broadcastReceiver_category_collection;
    // Every receiver still waiting for its download, so that each is unregistered exactly once.
    ArrayList<BroadcastReceiver> broadcastReceivers_category_collection = new ArrayList<>();

    /**
     * Filled in onCreate from the default display; its pixel sizes and dots per inch feed the
     * diagonal estimate.
     */
    DisplayMetrics dm = new DisplayMetrics();
    static double screenInches;
    static DisplayMetrics displayMetrics;
    static Display display;
    /**
     * Starts at 1 and stays 1 on a display measured under 2.5 inches, where none of the size
     * branches in onCreate runs.
     */
    static int photoCount = 1;
    static int width, height;
    static int widthDisplay;
    static float scale;


    int download_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_collection);

        // The starting intent must carry a Bundle of extras, or this line throws.
        title = getIntent().getExtras().getString("foldername");

        // The banner ad is requested as soon as the layout is set, and nothing else in this screen
        // waits for it.
        mAdView = findViewById(R.id.newadview_categorycollection);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        displayMetrics = getResources().getDisplayMetrics();
        display = getWindowManager().getDefaultDisplay();
        scale = getResources().getDisplayMetrics().density;

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Diagonal in inches, taken from each axis's pixels divided by its dots per inch. For 1080
        // x 1920 pixels at 420 dpi on both axes: 2.571 and 4.571 inches, squares 6.612 and 20.898,
        // and the square root of 27.51 is about 5.245, which falls in the first branch below.
        screenInches = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));

        width = display.getWidth();
        height = display.getHeight();

        // Only landscape on a diagonal above 6.5 inches gives photoCount 2. Every branch sets
        // widthDisplay to the full pixel width, and a diagonal below 2.5 inches changes neither
        // field.
        if ((screenInches>=2.5)&&(screenInches<=6.5)){
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 1;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 1;
                widthDisplay = dm.widthPixels;
            }
        }else if (screenInches>6.5 && screenInches<=7.0 ) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 1;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            }
        }else if (screenInches>7.0 ){
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 1;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            }
        }


        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected, which
        // finishes the screen with the reverse slide.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        coordinatorLayout = findViewById(R.id.coordinator_layout_category);
        recyclerView_category_collection = findViewById(R.id.recyclerview_category_collection);
        // Row changes do not alter the RecyclerView's own size, so it can skip re-measuring itself
        // on each adapter update.
        recyclerView_category_collection.setHasFixedSize(true);
        layoutManager_category_collection = new LinearLayoutManager(this);
        recyclerView_category_collection.setLayoutManager(layoutManager_category_collection);
        // Rows are the children of new/<title>. keepSynced(true) keeps that location's local copy
        // up to date even while no listener is attached.
        databaseReference_category_collection = FirebaseDatabase.getInstance().getReference().child("new").child(title);
        databaseReference_category_collection.keepSynced(true);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        progressBar_category_collection = findViewById(R.id.progressbar_category_collection);
        // Stays visible until the first row image finishes loading in setImage.
        progressBar_category_collection.setVisibility(View.VISIBLE);


        // The adapter is built once per activity instance. The query maps each child of the
        // reference to a ModelCategoryCollection, and the options tie the rows to that live query.
        if (firebaseRecyclerAdapter_category_collection == null) {
            options = new FirebaseRecyclerOptions.Builder<ModelCategoryCollection>()
                    .setQuery(databaseReference_category_collection,ModelCategoryCollection.class)
                    .build();
            firebaseRecyclerAdapter_category_collection = new FirebaseRecyclerAdapter<ModelCategoryCollection, CategoryCollectionViewholder>(options) {

                // Runs for each row as it scrolls into view or the data changes. Every listener
                // below is set again on the reused holder and captures the current model;
                // setOnClickListener replaces the handler from an earlier bind rather than adding
                // one.
                @Override
                protected void onBindViewHolder(CategoryCollectionViewholder categoryCollectionViewholder, final int i, final ModelCategoryCollection model) {

                    categoryCollectionViewholder.setImage(CategoryCollectionActivity.this,model.getI());
                    categoryCollectionViewholder.tv_category_collection_song.setText(model.getS());
                    categoryCollectionViewholder.tv_category_collection_movie.setText(model.getM());


                    categoryCollectionViewholder.cardView_category_collection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Each model value goes to VideoActivity under its own extra key, and
                            // the "activity" extra carries this screen's tag string.
                            Intent videoIntent = new Intent(CategoryCollectionActivity.this,VideoActivity.class);
                            videoIntent.putExtra("image",model.getI());
                            videoIntent.putExtra("video url",model.getV());
                            videoIntent.putExtra("song name",model.getS());
                            videoIntent.putExtra("movie name",model.getM());
                            videoIntent.putExtra("audio url",model.getA());
                            videoIntent.putExtra("save name",model.getN());
                            videoIntent.putExtra("music director",model.getMd());
                            videoIntent.putExtra("activity","CATEGORY_COLLECTION_ACTIVITY");
                            startActivity(videoIntent);
                            // Called right after startActivity so the new screen slides in from
                            // the right instead of using the default transition.
                            overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                        }
                    });

                    // The slide direction depends on whether the bound position is past
                    // previousPosition, the one bound last: true for downward, false for upward.
                    if (recyclerView_category_collection_scrollState) {

                        if (i > previousPosition) {
                            AnimationUtil.animate(categoryCollectionViewholder, true);
                        } else {
                            AnimationUtil.animate(categoryCollectionViewholder, false);
                        }
                    }
                    // Updated on every bind, whether or not an animation ran, so the next
                    // comparison is against the row bound last: binding 7 after 6 counts as
                    // downward, binding 3 after 4 as upward.
                    previousPosition = i;

                    // On API 23 and up, the Dexter request starts and the permissions are checked
                    // right after it. The download runs only if both storage permissions are
                    // already granted at that check, so a tap that brings up the system prompt
                    // does nothing more until the next tap. Below API 23 permissions come with the
                    // install, so it downloads at once. The save name gets ".mp4" appended, e.g.
                    // "abc" becomes Pictures/TamilLoveVideoStatus/abc.mp4.
                    categoryCollectionViewholder.linearLayout_downloads_category_collection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestStoragePermission();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(CategoryCollectionActivity.this,
                                            android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                            PackageManager.PERMISSION_GRANTED) {

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            if (ContextCompat.checkSelfPermission(CategoryCollectionActivity.this,
                                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                                    PackageManager.PERMISSION_GRANTED) {

                                                downloadFile(model.getN()+ ".mp4", model.getV());
                                            }
                                        }
                                    }
                                }
                            }else {
                                downloadFile(model.getN()+ ".mp4",model.getV());
                            }
                        }
                    });

                    // Same permission gate as the download handler; shareFile then shares the file
                    // from disk or downloads it first.
                    categoryCollectionViewholder.linearLayout_share_category_collection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestStoragePermission();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(CategoryCollectionActivity.this,
                                            android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                            PackageManager.PERMISSION_GRANTED) {

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            if (ContextCompat.checkSelfPermission(CategoryCollectionActivity.this,
                                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                                    PackageManager.PERMISSION_GRANTED) {

                                                shareFile(model.getN()+ ".mp4", model.getV());
                                            }
                                        }
                                    }
                                }
                            }else {
                                shareFile(model.getN()+ ".mp4", model.getV());
                            }
                        }
                    });
                    // Same gate again, leading to shareWhatapp, which sends to one fixed app
                    // package instead of opening a chooser.
                    categoryCollectionViewholder.linearLayout_whatapp_category_collection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestStoragePermission();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(CategoryCollectionActivity.this,
                                            android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                            PackageManager.PERMISSION_GRANTED) {

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            if (ContextCompat.checkSelfPermission(CategoryCollectionActivity.this,
                                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                                    PackageManager.PERMISSION_GRANTED) {

                                                shareWhatapp(model.getN()+ ".mp4", model.getV());
                                            }
                                        }
                                    }
                                }
                            }else {
                                shareWhatapp(model.getN()+ ".mp4", model.getV());
                            }
                        }
                    });
                }

                // Inflated with attachToRoot false because the RecyclerView adds the row itself;
                // the parent is still passed so the row's layout params come from the list.
                @Override
                public CategoryCollectionViewholder onCreateViewHolder(ViewGroup parent, int viewType) {

                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_collection, parent, false);
                    return new CategoryCollectionViewholder(view);
                }

            };
            // Listening starts here and stops in onDestroy.
            firebaseRecyclerAdapter_category_collection.startListening();
        }
        recyclerView_category_collection.setAdapter(firebaseRecyclerAdapter_category_collection);

    }



    /**
     * Inner rather than static because setImage hides the activity's progress bar. The constructor
     * looks each view up once, so every later bind reuses the same references.
     */
    public class CategoryCollectionViewholder extends RecyclerView.ViewHolder {
        View mView;
        ImageView iv_category_collection_image;
        TextView tv_category_collection_song,tv_category_collection_movie,tv_category_collection_downloads;
        LinearLayout linearLayout_whatapp_category_collection, linearLayout_downloads_category_collection, linearLayout_share_category_collection;
        public Button button_whatapp_category_collection;
        CardView cardView_category_collection;

        public CategoryCollectionViewholder(View itemView) {
            super(itemView);
            mView = itemView;
            iv_category_collection_image = mView.findViewById(R.id.imageview_category_collection);
            tv_category_collection_song = mView.findViewById(R.id.textview_songname);
            tv_category_collection_movie = mView.findViewById(R.id.textview_moviename);
            tv_category_collection_downloads = mView.findViewById(R.id.textview_downloadscount);
            linearLayout_whatapp_category_collection = mView.findViewById(R.id.linearlayout_whatapp_category_collection);
            linearLayout_downloads_category_collection = mView.findViewById(R.id.linearlayout_downloads_category_collection);
            linearLayout_share_category_collection = mView.findViewById(R.id.linearlayout_share_category_collection);
            button_whatapp_category_collection = mView.findViewById(R.id.button_whatapp_category_collection);
            cardView_category_collection = mView.findViewById(R.id.cardview_category_collection);
        }


        /**
         * Starts an asynchronous Glide load of the given address into the row image.
         * thumbnail(0.5f) shows a half-resolution copy first, and DiskCacheStrategy.ALL keeps both
         * the fetched data and the resized result on disk, so a rebind after onResume can be
         * served from cache.
         */
        public void setImage(Context context, String image) {
            Glide.with(context)
                    .load(image)
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false in both callbacks lets Glide still put the result
                            // into the ImageView itself. Only a successful load hides the bar, so
                            // if every load fails the bar stays shown.
                            if (progressBar_category_collection != null) {
                                progressBar_category_collection.setVisibility(View.GONE);
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(iv_category_collection_image);
        }
    }


    /**
     * Saves a video to Pictures/TamilLoveVideoStatus/<filename> through the system DownloadManager
     * and records the job id in queueId. If a file of that name already exists, nothing is queued
     * and queueId keeps its earlier value. If no DownloadManager service comes back, the URL is
     * opened with ACTION_VIEW instead. Any exception while building or queuing the request ends in
     * a snack and a log line.
     */
    public void downloadFile(final String filename, String url) {
        Uri video_uri = Uri.parse(url);
        downloadManager_category_collection = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        File direct = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + DIR_SAVE);
        if (!direct.exists()) {
            // mkdirs also creates any missing parents, so the destination folder exists before the
            // check and the download below.
            direct.mkdirs();
        }
        File f = new File(direct + "/" + filename);
        // Only the path is compared, so any file already sitting at this name stops a new
        // download.
        if (f.exists()) {
            showSnack("File already downloaded!");
        } else {
            try {
                if (downloadManager_category_collection != null) {
                    DownloadManager.Request request = new DownloadManager.Request(video_uri);
                    // Wi-Fi, mobile data and roaming are all allowed. The notification shows while
                    // the download runs and stays after it completes, and the MIME type comes from
                    // getMimeType for the video URL.
                    request
                            .setAllowedNetworkTypes(
                                    DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                            .setTitle(filename)
                            .setDescription("Try Love Status")
                            .setAllowedOverRoaming(true)
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/TamilLoveVideoStatus/" + filename)
                            .setMimeType(getMimeType(video_uri));
                    // DownloadManager has the media scanner index the file once it is written, so
                    // the video appears in gallery apps.
                    request.allowScanningByMediaScanner();
                    // enqueue returns at once with the job id; the file itself appears only when
                    // the download finishes in the background.
                    queueId = downloadManager_category_collection.enqueue(request);
                    showSnack("Downloading, please wait!");
                    // Also asks the media scanner at once, before the file is written; the
                    // request above has the written file scanned.
                    galleryAddVideo(f.getAbsolutePath());
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, video_uri);
                    startActivity(browserIntent);
                }
            } catch (Exception e) {
                showSnack("Something went wrong!");
                Log.e("ERROR :", "E: " + e.getMessage());
            }
        }
    }

    /**
     * For a remote address ending in clip.mp4, the resolver returns no type, "mp4" is taken from
     * the URL and maps to video/mp4; an address with no recognised extension yields null.
     */
    private String getMimeType(Uri uri) {
        // A content URI has its type from the resolver; a remote URL's comes from its extension.
        ContentResolver cr = getContentResolver();
        String type = cr.getType(uri);
        return type != null ? type : MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
    }

    private void galleryAddVideo(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    public void shareFile(String filename, String uri) {
        File direct = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + DIR_SAVE);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/mp4");
        File f = new File(direct + "/" + filename);
        if (f.exists()) {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
            startActivity(Intent.createChooser(share, "Share Video!"));
        } else {
            downloadFile(filename, uri);
            // When the file is not on disk yet, the share waits for the download. This receiver
            // hears every ACTION_DOWNLOAD_COMPLETE, then queries only the download just queued.
            // On success it calls shareFile again, which now finds the file and opens the
            // chooser; on failure it shows a snack. Either way it then unregisters itself.
            final long id = queueId;
            broadcastReceiver_category_collection = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(id);
                        // Uses the DownloadManager field, which downloadFile set before this
                        // receiver was registered.
                        Cursor c = downloadManager_category_collection.query(query);
                        // No row means DownloadManager no longer knows the id. That case, like a
                        // status that is neither successful nor failed, leaves the receiver
                        // registered for the next completion broadcast.
                        if (c.moveToFirst()) {
                            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                                // The nested call finds the file, opens the chooser and registers
                                // no new receiver; this one is removed right after.
                                shareFile(filename, uri);
                                unregisterDownloadReceiver(this);
                            } else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                                showSnack("Download failed!");
                                unregisterDownloadReceiver(this);
                            }
                        }
                        // Closed on every path once the query has run, whether or not a row was
                        // found.
                        c.close();
                    }
                }
            };
            registerReceiver(broadcastReceiver_category_collection,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            // Also added to the list so unregisterDownloadReceiver and onDestroy can still reach
            // it after the field has moved on to a newer receiver.
            broadcastReceivers_category_collection.add(broadcastReceiver_category_collection);
        }
    }

    private void shareWhatapp(String filename, String uri1) {
        File direct = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + DIR_SAVE);
        File f = new File(direct + "/" + filename);
        if (f.exists()) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            // The authority must match a provider declared in the manifest, and the file must lie
            // under a path that provider exposes, or getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(
                    CategoryCollectionActivity.this,
                    "com.quaneto.fileprovider",
                    f);
            share.setPackage("com.whatsapp");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving app read the content Uri without holding a storage permission of
            // its own.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // resolveActivity returns null when no activity in that package handles ACTION_SEND
            // for this type, for example when the app is not installed.
            if (share.resolveActivity(getPackageManager()) != null) {
                startActivity(share);
            } else {
                showSnack("Please install Whatsapp first!");
            }
        } else {
            downloadFile(filename, uri1);
            // Same wait-and-retry flow as shareFile: the recursive shareWhatapp call takes the
            // exists() branch once DownloadManager reports STATUS_SUCCESSFUL for this download.
            final long id = queueId;
            broadcastReceiver_category_collection = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(id);
                        Cursor c = downloadManager_category_collection.query(query);
                        if (c.moveToFirst()) {
                            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                                shareWhatapp(filename, uri1);
                                unregisterDownloadReceiver(this);
                            } else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                                showSnack("Download failed!");
                                unregisterDownloadReceiver(this);
                            }
                        }
                        c.close();
                    }
                }
            };
            registerReceiver(broadcastReceiver_category_collection,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            broadcastReceivers_category_collection.add(broadcastReceiver_category_collection);
        }
    }

    /**
     * A second call with the same receiver, or any call after onDestroy has cleared the list,
     * finds nothing to remove and does nothing.
     */
    public void unregisterDownloadReceiver(BroadcastReceiver receiver) {
        // unregisterReceiver throws IllegalArgumentException if this receiver is not currently
        // registered, so only one still in the list is unregistered.
        if (broadcastReceivers_category_collection.remove(receiver)) {
            receiver.clearAbortBroadcast();
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Neither the database listener nor a share still waiting for its download outlives the
        // screen.
        firebaseRecyclerAdapter_category_collection.stopListening();
        // Each receiver still waiting is unregistered here, and clear() then empties the list, so
        // a later unregisterDownloadReceiver call finds nothing.
        for (BroadcastReceiver receiver : broadcastReceivers_category_collection) {
            unregisterReceiver(receiver);
        }
        broadcastReceivers_category_collection.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row when the screen returns. This reloads each visible image through
        // setImage and moves previousPosition as the rows are bound again.
        if (firebaseRecyclerAdapter_category_collection != null) {
            firebaseRecyclerAdapter_category_collection.notifyDataSetChanged();
        }
    }


    /**
     * Showing Alert Message with Snackbar
     */
    public void showSnack(String message) {
        // Made on coordinatorLayout, so the snackbar's view gets CoordinatorLayout.LayoutParams
        // and the cast below holds. Gravity TOP moves it from the bottom edge to the top. Tapping
        // "Okay" runs the empty listener, and the snackbar then dismisses itself.
        Snackbar snack = Snackbar.make(coordinatorLayout, message,
                Snackbar.LENGTH_SHORT)
                .setAction("Okay", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        View view = snack.getView();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.TOP;
        view.setLayoutParams(params);
        snack.show();
    }

    /**
     * Requesting Storage permission for the users
     */
    private void requestStoragePermission() {
        // Asks for both storage permissions in one request and returns at once; results arrive
        // later through the listener, so a checkSelfPermission call right after sees the state
        // from before the prompt. onSameThread delivers the callbacks on the thread that called
        // check().
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // The granted result is not acted on here. Callers check each permission
                // themselves with ContextCompat.
                // check for permanent denial of any permission
                if (report.isAnyPermissionPermanentlyDenied()) {
                    // permission is denied permanently, navigate user to app settings
                    showSettingsDialog();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Skips the rationale step: the request goes straight on to the system prompt
                // without any explanation shown.
                token.continuePermissionRequest();
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                // Any DexterError only raises this toast, and nothing retries the request.
                Toast.makeText(CategoryCollectionActivity.this, "Error occured while granting permission", Toast.LENGTH_SHORT).show();
            }
        })
                .onSameThread()
                .check();
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        // Reached only after a permanent denial, when the system prompt can no longer appear. The
        // positive button leads to openSettings; the negative one just closes the dialog.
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

    /**
     * Navigating user to app settings
     */
    private void openSettings() {

        // An explicit Settings component is set together with ACTION_APPLICATION_DETAILS_SETTINGS;
        // where the Settings app has no such screen, the action alone finds its own. The package
        // in the Uri below must equal this app's application id, or the wrong details page opens.
        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:com.quaneto.tamillovevideostatus");
        intent.setData(uri);
        intent.setComponent(cn);
        if (getPackageManager().resolveActivity(intent, 0) == null) {
            intent.setComponent(null);
        }

        startActivity(intent);
    }

    /**
     * Home finishes the screen with the slide that mirrors the one used to open screens. The saver
     * and search items go through the same storage gate as the row buttons, so each opens only
     * when both permissions are already granted at tap time; search forwards title under "title".
     * Only home returns true directly, while the other items fall through to the superclass
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            return true;
        }else if (item.getItemId() == R.id.action_saver) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestStoragePermission();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(CategoryCollectionActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(CategoryCollectionActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED) {

                                Intent saveintent = new Intent(CategoryCollectionActivity.this,StatusSaverActivity.class);
                                startActivity(saveintent);
                                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                            }
                        }
                    }
                }
            }else {
                Intent saveintent = new Intent(CategoryCollectionActivity.this,StatusSaverActivity.class);
                startActivity(saveintent);
                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
            }
        }else if (item.getItemId() == R.id.action_search) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestStoragePermission();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(CategoryCollectionActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(CategoryCollectionActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED) {

                                Intent intent = new Intent(this, SearchActivtiy.class);
                                intent.putExtra("title", title);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            }
                        }
                    }
                }
            }else {
                Intent intent = new Intent(this, SearchActivtiy.class);
                intent.putExtra("title", title);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed has finished the activity, so the exit slides out to the
        // right like the up button's.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu_item menu show in the action bar.
        getMenuInflater().inflate(R.menu.menu_item, menu);
        return true;
    }

}
