/*
 * Searches one category of video entries stored in Firebase Realtime Database under "new/<title>",
 * where the title comes from the launching intent. A tap on the search button, or the keyboard's
 * search, done or Enter action, calls loadData. loadData reads the node once, filters its children
 * on the device by the field picked with the radio buttons, and hands seven parallel lists to
 * SearchAdapter. Each result row can open VideoActivity, download the video, share it, or send it
 * to WhatsApp. A share whose file is not on disk yet first enqueues a DownloadManager download and
 * registers a receiver that repeats the share when that download completes. Each receiver is kept
 * in a shared list and is unregistered either when its download ends or in onDestroy.
 */
package com.quaneto.tamillovevideostatus;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.quaneto.tamillovevideostatus.model.ModelSearch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields below are shared state: loadData fills the result lists, the adapter reads them by
 * position, and the download and share helpers share the DownloadManager, the last queue id and
 * the receiver list.
 */
public class SearchActivtiy extends AppCompatActivity{

   private ImageButton imageButton_search;
   private AutoCompleteTextView editText_search;
   //DownloadManager
   String title;
    /**
     * Assigned on every downloadFile call before anything else runs in it. The receivers made in
     * shareFile and shareWhatapp query through it later, and they are only created after
     * downloadFile has run.
     */
    private DownloadManager downloadManager_search;

    /**
     * Set from DownloadManager.enqueue in downloadFile. shareFile and shareWhatapp copy it into a
     * local right after calling downloadFile, so each receiver keeps the id that belonged to it.
     */
    long queueId;
    /**
     * Holds only the most recently created receiver; the list below tracks every receiver still
     * registered.
     */
    BroadcastReceiver broadcastReceiver_search;
    // Every receiver still waiting for its download, so that each is unregistered exactly once.
    ArrayList<BroadcastReceiver> broadcastReceivers_search = new ArrayList<>();

    private DatabaseReference databaseReferenceSearch;
    private RecyclerView recyclerView_search;
    private RecyclerView.LayoutManager layoutManager_search;

    /**
     * Filled in onCreate by getMetrics and used to work out the physical screen diagonal.
     */
    DisplayMetrics dm = new DisplayMetrics();
    /**
     * These are static, so every instance of the activity shares them, and each onCreate
     * overwrites them.
     */
    static Display display;
    static DisplayMetrics displayMetrics;
    static double screenInches;
    static int width ;
    static int height ;
    static int widthDisplay;
    static float  scale;
    /**
     * Stays at 1 unless onCreate finds a screen larger than 6.5 inches in landscape.
     */
    static int photoCount = 1;

    //Recycler View Scroll Bar
    private boolean recyclerView_home_scrollState = false;
    int previousPosition = 0;

    // The child key searched, chosen with the radio buttons
    String searchKey = "s";

    /**
     * Parallel lists: index i in each list belongs to the same matching database entry. loadData
     * clears and refills all seven together, so they always have the same length.
     */
    ArrayList<String> imgList = new ArrayList<>();
    ArrayList<String> videoList = new ArrayList<>();
    ArrayList<String> songList = new ArrayList<>();
    ArrayList<String> movieList = new ArrayList<>();
    ArrayList<String> audioList = new ArrayList<>();
    ArrayList<String> nameList = new ArrayList<>();
    ArrayList<String> mdList = new ArrayList<>();

    List<ModelSearch> searchList = new ArrayList<>();
    SearchAdapter searchAdapter;

    /**
     * The downloadFile request passes the literal "/TamilLoveVideoStatus/" as its destination, and
     * the exists checks build paths from this constant. The two must name the same folder, or a
     * downloaded file is never found again.
     */
    public final String DIR_SAVE = "/TamilLoveVideoStatus";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_activtiy);

        // Density and raw display size are stored in the static fields before the size branches
        // below read them.
        displayMetrics = getResources().getDisplayMetrics();
        display = getWindowManager().getDefaultDisplay();
        scale = getResources().getDisplayMetrics().density;
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // widthPixels divided by xdpi gives the width in inches (int divided by float, so the
        // division is not truncated). For example, 1080 px at 420 dpi is about 2.57 in, and 1920
        // px at 420 dpi is about 4.57 in; the squares add to about 27.5, and the square root gives
        // a diagonal of about 5.24 in.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        screenInches = Math.sqrt(x + y);
        width = display.getWidth();
        height = display.getHeight();

        // Diagonals from 2.5 to 6.5 inches get one column in either orientation. Anything larger
        // gets two columns in landscape and one in portrait. Below 2.5 inches neither field is
        // assigned, so earlier values stay. The GridLayoutManager below is built with a fixed span
        // of 1.
        if (screenInches >= 2.5 && screenInches <= 6.5) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 1;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 1;
                widthDisplay = dm.widthPixels;
            }
        } else if (screenInches > 6.5 && screenInches <= 7.0) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 1;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            }
        } else if (screenInches > 7.0) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 1;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            }
        }

        editText_search = findViewById(R.id.edittext_search);
        imageButton_search = findViewById(R.id.ib_search);

        // getExtras returns null when the intent carries no extras, and the next line needs a
        // "title" extra. That string titles the action bar and also names the database child
        // searched.
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        getSupportActionBar().setTitle("Search "+title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Firebase
        databaseReferenceSearch = FirebaseDatabase.getInstance().getReference().child("new").child(title);

        layoutManager_search = new GridLayoutManager(this, 1);
        recyclerView_search = findViewById(R.id.recylerView_search);
        // Tells RecyclerView that content changes do not change its own size, so it can skip
        // re-measuring itself.
        recyclerView_search.setHasFixedSize(true);
        recyclerView_search.setLayoutManager(layoutManager_search);

        // Firebase keeps this node's local copy up to date even while no listener is attached, so
        // the single reads in loadData can be answered from a fresh cache.
        databaseReferenceSearch.keepSynced(true);

        imageButton_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed as typed. An empty box matches every entry, because
                // contains("") is always true.
                loadData(editText_search.getText().toString());

                //Hide Keyboard
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus is null when no view has focus, and then there is no window
                // token to hide the keyboard from.
                View view = getCurrentFocus();
                if (view != null) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        });

        editText_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so the null check on event guards only the Enter-key
                // clause; the two IME action ids are accepted with or without an event. For a
                // hardware key, only the key-down of Enter counts, so the key-up does not trigger
                // a second search.
                if (actionId== EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        ||  event != null &&event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Shift+Enter is not treated as a submit; it falls through to return false.
                    if (event == null || !event.isShiftPressed()) {
                        // the user is done typing.
                        loadData(editText_search.getText().toString());

                        //Hide Keyboard
                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        View view = getCurrentFocus();
                        if (view != null) {
                            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        return true; // consume.
                    }
                }
                return false; // pass on to other listeners.
            }


        });


    }

    public void loadData(String searchText){
        // Each search reads the whole "new/<title>" node once and filters it on the device.
        // Nothing is filtered on the server, and a cancelled read leaves the previous results on
        // screen and says that something went wrong.
        databaseReferenceSearch.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The lists are cleared before refilling, so no match from the previous search
                // survives. The adapter built below holds these same list objects.
                imgList.clear();
                videoList.clear();
                songList.clear();
                movieList.clear();
                audioList.clear();
                nameList.clear();
                mdList.clear();
                String img,video,sname,mname,audio,name,md;

                // getValue(String.class) returns null for a child key that is absent. Every
                // entry's seven values are read whether or not it matches.
                for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()){
                    img = noteDataSnapshot.child("i").getValue(String.class);
                    video = noteDataSnapshot.child("v").getValue(String.class);
                    sname = noteDataSnapshot.child("s").getValue(String.class);
                    mname = noteDataSnapshot.child("m").getValue(String.class);
                    audio = noteDataSnapshot.child("a").getValue(String.class);
                    name = noteDataSnapshot.child("n").getValue(String.class);
                    md = noteDataSnapshot.child("md").getValue(String.class);

                    // Matching is a case-insensitive substring test on the field chosen by
                    // searchKey. For example, searchText "Kad" against "Kadhal" lowercases both,
                    // and "kadhal" contains "kad". The chosen field must be present on every
                    // child, because a null here cannot be lowercased. Each entry's values are
                    // added to all seven lists at once, which keeps the lists aligned.
                    if (searchKey.equals("s")) {
                        if (sname.toLowerCase().contains(searchText.toLowerCase())) {
                            imgList.add(img);
                            videoList.add(video);
                            songList.add(sname);
                            movieList.add(mname);
                            audioList.add(audio);
                            nameList.add(name);
                            mdList.add(md);
                        }
                    }
                    else if (searchKey.equals("m")) {
                        if (mname.toLowerCase().contains(searchText.toLowerCase())) {
                            imgList.add(img);
                            videoList.add(video);
                            songList.add(sname);
                            movieList.add(mname);
                            audioList.add(audio);
                            nameList.add(name);
                            mdList.add(md);
                        }
                    }
                    else if (searchKey.equals("md")) {
                        if (md.toLowerCase().contains(searchText.toLowerCase())) {
                            imgList.add(img);
                            videoList.add(video);
                            songList.add(sname);
                            movieList.add(mname);
                            audioList.add(audio);
                            nameList.add(name);
                            mdList.add(md);
                        }
                    }
                }
               // A new adapter is built and set on every successful search; it wraps the
               // activity's own lists rather than copies of them.
               searchAdapter = new SearchAdapter(SearchActivtiy.this,imgList,videoList,songList,movieList,audioList,nameList,mdList);
               recyclerView_search.setAdapter(searchAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The lists and the adapter stay as they were, so the last results remain on
                // screen.
                Toast.makeText(SearchActivtiy.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds the entry at index position of each parallel list into one row. The list count comes
     * from songList, which loadData keeps the same length as the others.
     */
    public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder>{

        Context context;
        ArrayList<String> imgList;
        ArrayList<String> videoList;
        ArrayList<String> songList;
        ArrayList<String> movieList;
        ArrayList<String> audioList;
        ArrayList<String> nameList;
        ArrayList<String> mdList;

        /**
         * The constructor stores the references it receives, so it sees any later clear or add
         * that loadData makes on those same lists.
         */
        public SearchAdapter(Context context, ArrayList<String> imgList, ArrayList<String> videoList, ArrayList<String> songList, ArrayList<String> movieList, ArrayList<String> audioList, ArrayList<String> nameList, ArrayList<String> mdList) {
            this.context = context;
            this.imgList = imgList;
            this.videoList = videoList;
            this.songList = songList;
            this.movieList = movieList;
            this.audioList = audioList;
            this.nameList = nameList;
            this.mdList = mdList;
        }

        @Override
        public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SearchActivtiy.this).inflate(R.layout.item_search, parent, false);
            return new SearchViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SearchViewHolder holder, int position) {

            // Only the image, song name and movie name are shown. The other four values are used
            // only by the click handlers.
            holder.setImage(context,imgList.get(position));
            holder.tv_search_song.setText(songList.get(position));
            holder.tv_search_movie.setText(movieList.get(position));

            holder.cardView_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All seven values of this row are passed as extras under the keys shown, with
                    // "activity" set to SEARCH_ACTIVITY.
                    Intent intent=new Intent(SearchActivtiy.this,VideoActivity.class);
                    intent.putExtra("image",imgList.get(position));
                    intent.putExtra("video url",videoList.get(position));
                    intent.putExtra("song name",songList.get(position));
                    intent.putExtra("movie name",movieList.get(position));
                    intent.putExtra("audio url",audioList.get(position));
                    intent.putExtra("save name",nameList.get(position));
                    intent.putExtra("music director",mdList.get(position));
                    intent.putExtra("activity", "SEARCH_ACTIVITY");
                    SearchActivtiy.this.startActivity(intent);
                }
            });

            holder.linearLayout_downloads_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On API 23 and above, the action runs only if both storage permissions are
                    // already granted when this check is made, just after the request is issued.
                    // If the tap brings up the permission prompt, nothing further happens on that
                    // tap, and the user must tap again once permission is granted. Below API 23
                    // the file action runs directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestStoragePermission();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(SearchActivtiy.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(SearchActivtiy.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // The saved file name is the entry's save name plus ".mp4": "song1"
                            // becomes "song1.mp4". shareFile and shareWhatapp look for the same
                            // path, so all three actions agree on one file per entry.
                            downloadFile(nameList.get(position)+".mp4", videoList.get(position));
                        }
                    } else {
                        downloadFile(nameList.get(position)+".mp4", videoList.get(position));
                    }
                }
            });

            holder.linearLayout_share_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestStoragePermission();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(SearchActivtiy.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(SearchActivtiy.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            shareFile(nameList.get(position)+".mp4", videoList.get(position));
                        }
                    } else {
                        shareFile(nameList.get(position)+".mp4", videoList.get(position));
                    }
                }
            });

            holder.linearlayout_whatapp_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestStoragePermission();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(SearchActivtiy.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(SearchActivtiy.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            shareWhatapp(nameList.get(position)+".mp4", videoList.get(position));
                        }
                    } else {
                        shareWhatapp(nameList.get(position)+".mp4", videoList.get(position));
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // All seven lists have this length, because loadData adds to all of them together.
            return songList.size();
        }

        @Override
        public long getItemId(int position){
            // The item id is simply the row index.
            return position;
        }

        /**
         * Finds each child view once, when the holder is created, so binding a recycled row does
         * not search the view tree again.
         */
        public class SearchViewHolder extends RecyclerView.ViewHolder {
             View mView;
             ImageView iv_search_image;
             TextView tv_search_song, tv_search_movie, tv_search_downloads;
             public Button button_favourite_search;
             LinearLayout linearLayout_downloads_search, linearLayout_share_search, linearlayout_whatapp_search;
             CardView cardView_search;

             public SearchViewHolder(View itemView) {
                 super(itemView);
                 mView = itemView;
                 iv_search_image = mView.findViewById(R.id.imageview_search);
                 tv_search_song = mView.findViewById(R.id.textview_songname);
                 tv_search_movie = mView.findViewById(R.id.textview_moviename);
                 tv_search_downloads = mView.findViewById(R.id.textview_downloadscount);
                 linearLayout_downloads_search = mView.findViewById(R.id.linearlayout_downloads_search);
                 linearlayout_whatapp_search = mView.findViewById(R.id.linearlayout_whatapp_search);
                 linearLayout_share_search = mView.findViewById(R.id.linearlayout_share_search);
                 cardView_search = mView.findViewById(R.id.cardview_search);
                 // false stops the card from adding inner padding to keep its content clear of the
                 // rounded corners.
                 cardView_search.setPreventCornerOverlap(false);
             }

             public void setImage(Context context,String iv_thumb){
                 // thumbnail(0.5f) shows a half-size load first while the full image loads.
                 // DiskCacheStrategy.ALL caches both the source data and the decoded result. Both
                 // listener methods return false, which lets Glide go on with its default handling
                 // of the target.
                 Glide.with(context).load(iv_thumb).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<Drawable>() {
                     @Override
                     public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                         return false;
                     }
                     @Override
                     public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                         return false;
                     }
                 }).into(iv_search_image);
             }
         }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id= item.getItemId();
        // The up arrow finishes the activity with the same slide animation as the back key.
        if(id == android.R.id.home) {
            finish();
            overridePendingTransition( R.anim.slide_from_left,R.anim.slide_to_right );
            return true;
        }
        return false;
    }


    /**
     * The hint changes only when the clicked button is checked, but searchKey is set on every
     * click. The new key affects the next search only; results already on screen are not filtered
     * again.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radionbutton_songs:
                if (checked)
                    editText_search.setHint("Enter song name to search...");
                searchKey = "s";
                break;
            case R.id.radionbutton_movie:
                if (checked)
                    editText_search.setHint("Enter Movie name to search...");
                searchKey = "m";
                break;
            case R.id.radionbutton_md:
                if (checked)
                    editText_search.setHint("Enter Music director name to search...");
                searchKey = "md";
                break;
        }
    }


    @SuppressLint("LongLogTag")
    private void downloadFile(String filename, String url) {
        Uri video_uri = Uri.parse(url);

        downloadManager_search = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // Get the directory for the user's public pictures directory.
        File file_path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + DIR_SAVE);
        if(!file_path.exists()){
            file_path.mkdirs();
        }

        File fileToWrite = new File(file_path +"/"+filename);

        // An existing file is not downloaded again; the user only sees a notice. Tapping the
        // snackbar's action dismisses it, and the empty handler adds nothing more.
        if (fileToWrite.exists()){
            Snackbar snackbar = Snackbar
                    .make(recyclerView_search, "File already downloaded!", Snackbar.LENGTH_SHORT)
                    .setAction("Okay", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
            snackbar.show();
        } else{

        try {

            if (downloadManager_search != null) {

                DownloadManager.Request request = new DownloadManager.Request(video_uri);
                // The download may use Wi-Fi or mobile data, roaming included. Its notification
                // stays visible while it runs and after it completes. The destination is
                // Pictures/TamilLoveVideoStatus/<filename>, the same file that fileToWrite points
                // to.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(filename) // Title of the Download Notification
                        .setDescription("Try Love Status") // Description of the Download Notification
                        .setAllowedOverRoaming(true)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED) // Visibility of the download Notification
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/TamilLoveVideoStatus/"+filename) // Uri of the destination file
                        .setMimeType(getMimeType(video_uri)); // Set type of the file need to download
                // The media scanner indexes the file once DownloadManager has written it.
                request.allowScanningByMediaScanner();

                // Only the most recent download id is kept here. The receivers in shareFile and
                // shareWhatapp each take the id current when they are made.
                queueId = downloadManager_search.enqueue(request);

                Snackbar snackbar = Snackbar
                        .make(recyclerView_search, "Downloading, please wait!", Snackbar.LENGTH_SHORT)
                        .setAction("Okay", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                snackbar.show();

                // Sends a media-scan request for the destination path.
                galleryAddVideo(fileToWrite.getAbsolutePath());

            } else {

                // Without a DownloadManager, the URL is handed to any app that can view it, and
                // queueId is not updated.
                Intent intent = new Intent(Intent.ACTION_VIEW, video_uri);
                startActivity(intent);
            }
        }
        catch (Exception e){
            // Any exception while building or enqueueing the request ends here; it is reported
            // with a snackbar and logged, and nothing is retried.
            Snackbar snackbar = Snackbar
                    .make(recyclerView_search, "Something went wrong!", Snackbar.LENGTH_SHORT)
                    .setAction("Try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
            snackbar.show();
            Log.e("ERROR :", "E: "+ e.getMessage());
        }}
    }


    @SuppressLint("LongLogTag")
    private void shareFile(String filename, String url) {
        // Uses the same folder and file name as downloadFile, so a completed download is found
        // here on the next call.
        File file_path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + DIR_SAVE);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        File fileToWrite = new File(file_path +"/"+filename);
        if (fileToWrite.exists()){
            // FileProvider wraps the file in a content URI under this authority, which has to
            // match a provider declared by the app. The read-grant flag lets the receiving app
            // open that URI.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.quaneto.fileprovider", fileToWrite));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share Video!"));
        } else {
            // When the file is not on disk yet, it is downloaded first, and the share happens
            // later from the receiver.
            downloadFile(filename, url);
            // The id is copied into a final local, so a later enqueue that overwrites queueId does
            // not change which download this receiver watches.
            final long id = queueId;
            broadcastReceiver_search = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // ACTION_DOWNLOAD_COMPLETE can arrive for other downloads too; the id filter
                    // below keeps this receiver to its own.
                    if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){

                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(id);
                        Cursor c = downloadManager_search.query(query);
                        // If DownloadManager has no row for the id, the cursor is empty, nothing
                        // is done, and the receiver stays registered until onDestroy.
                        if(c.moveToFirst()) {
                            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            // The status is read from the column's index. Only success or failure
                            // ends the wait; any other status leaves the receiver registered for
                            // the next broadcast.
                            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

                                // Calling shareFile again now finds the file and opens the
                                // chooser.
                                shareFile(filename, url);
                                // The receiver is unregistered once its download has succeeded
                                // or failed.
                                unregisterDownloadReceiver(this);
                            }else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {

                                Snackbar snackbar = Snackbar
                                        .make(recyclerView_search, "Download failed!", Snackbar.LENGTH_SHORT)
                                        .setAction("Try later", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        });
                                snackbar.show();
                                unregisterDownloadReceiver(this);
                            }
                        }
                        // The cursor is closed whether or not it had a row.
                        c.close();
                    }
                }
            };
            // The receiver is added to the list right after it is registered, so
            // unregisterDownloadReceiver and onDestroy can find it.
            registerReceiver(broadcastReceiver_search, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            broadcastReceivers_search.add(broadcastReceiver_search);
        }
    }


    @SuppressLint("LongLogTag")
    private void shareWhatapp(String filename, String url) {
        // Looks for the same file path as downloadFile and shareFile.
        File file_path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + DIR_SAVE);
        File fileToWrite = new File(file_path +"/"+filename);
        if (fileToWrite.exists()){
            Intent whatsapp_intent = new Intent(Intent.ACTION_SEND);
            // A wildcard video type is used here, while shareFile sends "video/mp4".
            whatsapp_intent.setType("video/*");

            Uri videoURI = FileProvider.getUriForFile(this, "com.quaneto.fileprovider", fileToWrite);
            // Limiting the intent to the WhatsApp package skips the chooser. resolveActivity below
            // returns null when no activity in that package accepts the intent.
            whatsapp_intent.setPackage("com.whatsapp");
            whatsapp_intent.putExtra(Intent.EXTRA_STREAM, videoURI);
            whatsapp_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (whatsapp_intent.resolveActivity(getPackageManager()) != null){
                startActivity(whatsapp_intent);
            }else {
                Snackbar snackbar = Snackbar
                        .make(recyclerView_search, "Please install Whatsapp first!", Snackbar.LENGTH_SHORT)
                        .setAction("Okay", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                snackbar.show();
            }
        }else{
            // As in shareFile: download first, then repeat this method from the receiver once the
            // download succeeds.
            downloadFile(filename, url);
            // Takes its own copy of the id, for the same reason as in shareFile.
            final long id = queueId;
            broadcastReceiver_search = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){

                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(id);
                        Cursor c = downloadManager_search.query(query);
                        if(c.moveToFirst()) {
                            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

                                // Runs again with the file now present, so this call sends it
                                // straight to WhatsApp.
                                shareWhatapp(filename, url);
                                unregisterDownloadReceiver(this);
                            }else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {

                                Snackbar snackbar = Snackbar
                                        .make(recyclerView_search, "Download failed!", Snackbar.LENGTH_SHORT)
                                        .setAction("Try later", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        });
                                snackbar.show();
                                // On failure the receiver is removed too, so it never reacts to a
                                // later broadcast.
                                unregisterDownloadReceiver(this);
                            }
                        }
                        c.close();
                    }
                }
            };
            registerReceiver(broadcastReceiver_search, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            broadcastReceivers_search.add(broadcastReceiver_search);
        }
    }



    /**
     * The ContentResolver's type for a remote http(s) URI can be null; the MimeTypeMap then gives
     * the type of the URL's extension.
     */
    private String getMimeType(Uri uri) {
        ContentResolver cR = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = cR.getType(uri);
        // A remote URL has no type from the resolver; its extension gives one.
        if (type == null) type = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        // This can still return null when the URL's extension is unknown or absent.
        // getFileExtensionFromUrl drops the query and fragment first, so ".../clip.mp4?x=1" gives
        // "mp4" and then "video/mp4".
        return type;
    }

    /**
     * Wraps the path in a file URI and broadcasts a media-scanner request, so the scanner can add
     * the file to the media store.
     */
    private void galleryAddVideo(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * so only one still in the list is unregistered.
     */
    public void unregisterDownloadReceiver(BroadcastReceiver receiver) {
        // remove returns true only for a receiver still in the list, so a second call for the same
        // receiver does nothing.
        if(broadcastReceivers_search.remove(receiver)) {
            receiver.clearAbortBroadcast();
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A share still waiting for its download does not outlive the screen.
        for (BroadcastReceiver receiver : broadcastReceivers_search) {
            unregisterReceiver(receiver);
        }
        // Cleared after the loop, since every receiver left in it has just been unregistered.
        broadcastReceivers_search.clear();
    }


    /**
     * Asks for read and write storage together. Callers check the grant state themselves right
     * after this returns.
     */
    private void requestStoragePermission() {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // The request goes on to the system prompt without first showing the user
                        // an explanation.
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                // Dexter errors, such as a request made while another one is still in progress,
                // only show a toast.
                Toast.makeText(SearchActivtiy.this, "Error occured while granting permission", Toast.LENGTH_SHORT).show();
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
        // Built and shown only after a permanent denial. The positive button opens the app's
        // details page in Settings; the negative one just closes the dialog.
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

    // Navigating user to app settings
    private void openSettings() {
        // The explicit component targets the system Settings app's details screen; where there is
        // no such screen, the action alone finds its own. The package in the data URI must equal
        // this app's application id.
        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:com.quaneto.tamillovevideostatus"));
        intent.setComponent(cn);
        if (getPackageManager().resolveActivity(intent, 0) == null) {
            intent.setComponent(null);
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition has to be called right after the activity finishes for the
        // slide animation to replace the default one.
        super.onBackPressed();
        overridePendingTransition( R.anim.slide_from_left,R.anim.slide_to_right );
    }
}
