/*
 * Shows a grid of images read from the Firebase Realtime Database node new/images/<folderName>,
 * where folderName comes from the launching Intent. onCreate picks the column count from the
 * screen's diagonal size and orientation. It then builds a FirebaseRecyclerAdapter that binds each
 * entry's "i" URL into a square cell loaded by Glide. A separate value listener on the same node
 * keeps parallel lists of every URL and name, which a tap sends to FullscreenImageActivity along
 * with the row position. When that activity returns, the grid scrolls to the position it reports,
 * and onDestroy detaches both listeners.
 */
package com.quaneto.tamillovevideostatus.image;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quaneto.tamillovevideostatus.R;
import com.quaneto.tamillovevideostatus.model.ModelCategoryImageCollection;

import java.util.ArrayList;

public class CategoryImageCollectionActivity extends AppCompatActivity {

    /**
     * Filled in onCreate from the default display; gives the pixel sizes and dpi used for the
     * diagonal and for the cell width.
     */
    DisplayMetrics dm = new DisplayMetrics();
    /**
     * These static fields are shared by every instance of the activity; onCreate writes them and
     * the view holder's setImage reads widthDisplay and photoCount.
     */
    static DisplayMetrics displayMetrics;
    static Display display;
    static double screenInches;
    static float scale;
    static int widthDisplay;
    private RecyclerView recyclerView_image_category_collection;
    private DatabaseReference databaseReference_image_category_collection;
    private FirebaseRecyclerAdapter<ModelCategoryImageCollection, CategoryImageCollectionViewHolder> firebaseRecyclerAdapter_image_category_collection;
    private RecyclerView.LayoutManager layoutManager_image_category_collection;
    private boolean recyclerView_category_collection_scrollState = false;
    static int width,height;
    private ProgressBar progressBar_image_category_collection;
    /**
     * Number of grid columns. It starts at 2, and because it is static it keeps the last value
     * onCreate chose.
     */
    static int photoCount = 2;
    int previousPosition = 0;
    String title;
    /**
     * Parallel lists, so index k in one matches index k in the other; the value listener refills
     * both.
     */
    ArrayList<String> img_list = new ArrayList<>();
    ArrayList<String> img_nameList = new ArrayList<>();
    FirebaseRecyclerOptions<ModelCategoryImageCollection> options;
    ValueEventListener valueEventListener_image_category_collection;
    AdView mAdView;
    /**
     * Request code for the fullscreen viewer; onActivityResult only acts on results carrying this
     * code.
     */
    public static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_image_collection);

        // The launching Intent must carry extras with "folderName". Its value is both the action
        // bar title and the child key under new/images.
        title = getIntent().getExtras().getString("folderName");
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        displayMetrics = this.getResources().getDisplayMetrics();
        display= getWindowManager().getDefaultDisplay();
        scale = getResources().getDisplayMetrics().density;
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Diagonal in inches by Pythagoras on the pixel sizes divided by dpi (float division). For
        // example, 1080x2340 px at 400 dpi gives sqrt(2.7² + 5.85²) ≈ 6.44, so the 5.5–6.5 branch
        // applies and the grid gets 2 columns.
        screenInches = Math.sqrt(Math.pow(dm.widthPixels/dm.xdpi,2) + Math.pow(dm.heightPixels/dm.ydpi,2));
        width = display.getWidth();
        height = display.getHeight();

        mAdView = findViewById(R.id.newadview_imagecategorycollection);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Only above 6.5 inches does the count change: landscape gets 3 columns up to 7.0 inches,
        // and past 7.0 portrait gets 3 and landscape 4. At 2.5 inches or less no branch matches,
        // so photoCount and widthDisplay keep their earlier static values.
        if(screenInches>2.5&&screenInches<=4.5) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            }
        }
        else if(screenInches>4.5&&screenInches<=5.0) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            }
        }
        else if(screenInches>5.0&&screenInches<=5.5) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            }
        }
        else if(screenInches>5.5&&screenInches<=6.5) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            }
        }
        else if(screenInches>6.5&&screenInches<=7.0) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 3;
                widthDisplay = dm.widthPixels;
            }
        }
        else if(screenInches>7.0) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 3;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 4;
                widthDisplay = dm.widthPixels;
            }
        }

        recyclerView_image_category_collection = findViewById(R.id.recyclerview_image_category_collection);
        recyclerView_image_category_collection.setHasFixedSize(true);
        // The column count has to be settled before this point, because the GridLayoutManager
        // takes it at construction.
        layoutManager_image_category_collection = new GridLayoutManager(this, photoCount);
        recyclerView_image_category_collection.setLayoutManager(layoutManager_image_category_collection);

        databaseReference_image_category_collection = FirebaseDatabase.getInstance().getReference().child("new").child("images").child(title);
        // keepSynced makes the client keep a local copy of this node current even while nothing is
        // reading it.
        databaseReference_image_category_collection.keepSynced(true);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Replaces the process-wide VM policy with one built with no detection options set.
        StrictMode.setVmPolicy(builder.build());

        progressBar_image_category_collection = findViewById(R.id.progressbar_image_category_collection);
        // Shown until the first image finishes loading; see onResourceReady.
        progressBar_image_category_collection.setVisibility(View.VISIBLE);

        // Keeps the full list of image urls and names for the fullscreen viewer, until onDestroy
        valueEventListener_image_category_collection = databaseReference_image_category_collection.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing first means each data change replaces both lists wholly. Their order
                // follows the snapshot's child order, and a missing "i" or "n" adds null, which
                // keeps the two lists aligned.
                img_list.clear();
                img_nameList.clear();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String img = (String) ds.child("i").getValue();
                    String img_name = (String) ds.child("n").getValue();
                    img_list.add(img);
                    img_nameList.add(img_name);
                }
            }
            // On cancellation the lists keep whatever they last held.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        if(firebaseRecyclerAdapter_image_category_collection==null){
            // The adapter reads the same reference as the value listener and maps each child to
            // ModelCategoryImageCollection.
            options = new FirebaseRecyclerOptions.Builder<ModelCategoryImageCollection>().setQuery(databaseReference_image_category_collection, ModelCategoryImageCollection.class).build();
            firebaseRecyclerAdapter_image_category_collection = new FirebaseRecyclerAdapter<ModelCategoryImageCollection, CategoryImageCollectionViewHolder>(options) {
                @Override
                protected void onBindViewHolder(@NonNull CategoryImageCollectionViewHolder holder, final int position, @NonNull final ModelCategoryImageCollection modelCategoryImageCollection) {
                    holder.setImage(CategoryImageCollectionActivity.this, modelCategoryImageCollection.getI());
                    holder.mview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(CategoryImageCollectionActivity.this, FullscreenImageActivity.class);
                            // Both lists come from the same reference the adapter reads, so the
                            // row's current adapter position points at the same entry in them.
                            i.putExtra("image_url", modelCategoryImageCollection.getI());
                            i.putStringArrayListExtra("all_image_url", img_list);
                            i.putStringArrayListExtra("all_image_name_list", img_nameList);
                            // Reads the position when the tap happens rather than the one captured
                            // at bind time, so it stays correct after items shift.
                            i.putExtra("img_position", holder.getBindingAdapterPosition());
                            // Started for a result so that onActivityResult can scroll to the
                            // image the viewer ended on.
                            startActivityForResult(i,REQUEST_CODE);
                        }
                    });
                }
                @NonNull
                @Override
                public CategoryImageCollectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_image_collection, parent, false);
                    return new CategoryImageCollectionViewHolder(view);
                }
            };
            // Without startListening the adapter receives no data and the grid stays empty. It
            // stops in onDestroy.
            firebaseRecyclerAdapter_image_category_collection.startListening();
        }
        recyclerView_image_category_collection.setAdapter(firebaseRecyclerAdapter_image_category_collection);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter's listening that began in onCreate and removes the value listener
        // returned by addValueEventListener, so neither keeps receiving updates after the activity
        // is gone.
        firebaseRecyclerAdapter_image_category_collection.stopListening();
        databaseReference_image_category_collection.removeEventListener(valueEventListener_image_category_collection);
    }

    /**
     * An inner class, so it can reach the activity's progress bar. Cell sizing comes from the
     * static width and column count.
     */
    public class CategoryImageCollectionViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View mview;

        public CategoryImageCollectionViewHolder(View itemView) {
            super(itemView);
            mview = itemView;
            imageView = mview.findViewById(R.id.imageview_gallery_collection);
        }

        public void setImage(final Context context, final String image) {
            // Square cell side = widthDisplay / photoCount - 5, using integer division; for
            // example 1080 / 2 - 5 = 535 px, with a 2 px margin on every side.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthDisplay/photoCount-5, widthDisplay/photoCount-5);
            layoutParams.setMargins(2, 2, 2, 2);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Glide first shows a thumbnail at half size, caches both the source and the
            // transformed image on disk, and center-crops into the square.
            Glide.with(context)
                    .load(image)
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false in both callbacks lets Glide go on with its normal
                            // handling, including setting the image on the view.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The bar hides on the first image that loads, and stays visible if
                            // every load fails.
                            if(progressBar_image_category_collection!=null)
                                progressBar_image_category_collection.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(imageView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen. Any other item returns false without
        // calling the superclass.
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {

        try {
            super.onActivityResult(requestCode, resultCode, result);
            switch (requestCode) {
                case REQUEST_CODE:
                    if (resultCode == RESULT_OK) {
                        // Reads "pos" from the result, defaulting to 0 if it is absent, and the
                        // grid scrolls so that item is visible.
                        int pos = result.getIntExtra("pos", 0);
                        layoutManager_image_category_collection.scrollToPosition(pos);
                    }
                    break;
            }
        }catch (Exception e){
            // Any exception here, such as from a null result Intent, is logged at verbose level
            // and otherwise ignored.
            Log.v("result", String.valueOf(e));
        }
    }
}
