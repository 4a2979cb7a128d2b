/*
 * Shows a grid of song categories read from the Firebase Realtime Database path new/category, with
 * the column count fitted to the screen. onCreate works out the screen diagonal in inches and,
 * from that and the orientation, sets the static photoCount. onCreateView builds a
 * GridLayoutManager with that count and attaches a FirebaseRecyclerAdapter, which is created once
 * per fragment instance and reused when the view is recreated. Each bound row loads its image
 * through the static CategoryViewHolder, whose first successful load hides the shared progress
 * bar. Tapping a row opens CategoryCollectionActivity, and a scroll listener sets the flag that
 * decides whether a bound row is animated.
 */
package com.quaneto.tamillovevideostatus.mainfragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quaneto.tamillovevideostatus.CategoryCollectionActivity;
import com.quaneto.tamillovevideostatus.R;
import com.quaneto.tamillovevideostatus.animation.AnimationUtil;
import com.quaneto.tamillovevideostatus.model.ModelCategory;

public class CategoryFragment extends Fragment {

    private RecyclerView recyclerView_category;
    private RecyclerView.LayoutManager layoutManager_category;

    /**
     * Filled by getMetrics in onCreate; its pixel sizes and per-axis dpi feed the diagonal
     * calculation.
     */
    DisplayMetrics dm = new DisplayMetrics();
    /**
     * Static, so they are shared by every instance and hold whatever the most recent onCreate read
     * from the display.
     */
    static int width, height;
    //recyclerView_home_scrollState become true when recyclerView get scrolled and helpful for animation
    private boolean recyclerView_home_scrollState = false;
    //previous item position on home category item
    int previousPosition = 0;

    /**
     * Static so the static CategoryViewHolder can hide it; it points at the bar from the most
     * recently inflated view, until onDestroyView.
     */
    private static ProgressBar progressBar_category;

    //for firebase
    private DatabaseReference databaseReference_category;

    /**
     * The Adapter which handles the firebase connection and controls the binding of the
     * data to the views
     */
    private FirebaseRecyclerAdapter<ModelCategory, CategoryViewHolder> firebaseRecyclerAdapter_category;
    /**
     * Describes an adapter connected to a Firebase location, which includes a reference and a
     * query
     */
    FirebaseRecyclerOptions<ModelCategory> options_category;

    //Declare UI variables for determining screen sizes
    static DisplayMetrics displayMetrics;
    /**
     * These static screen values are overwritten on each onCreate.
     */
    static Display display;
    static double screenInches;       //screen diagonal length in inches
    static float scale;               //screen density

    public CategoryFragment() {

    }

    /**
     * Every band in onCreate sets this to dm.widthPixels; with a diagonal of 2.5 inches or less it
     * keeps its earlier value.
     */
    static int widthDisplay;
    /**
     * Static, so it keeps the count from the last onCreate; if no band matches, the previous
     * count, starting at 2, is used.
     */
    static int photoCount = 2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //To Get the screen size of the activity
        displayMetrics = getResources().getDisplayMetrics();
        display = getActivity().getWindowManager().getDefaultDisplay();
        scale = getResources().getDisplayMetrics().density;

        //Getting the diagonal screen length in inches for supporting any  device
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixels divided by dpi give inches per axis, and Pythagoras gives the diagonal. For
        // example, 1080 by 1920 pixels at 480 dpi gives 2.25 and 4 inches, so sqrt(5.0625 + 16) is
        // about 4.59 inches. That falls in the 4.5 to 5.0 band, which means 2 columns.
        screenInches = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));

        width = display.getWidth();
        height = display.getHeight();

        //calculating number of images in each ROW accordingly to the screen sizes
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
        } else if (screenInches > 6.5 && screenInches <= 7.0) {//Tablet
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 3;
                widthDisplay = dm.widthPixels;
            }
        } else if (screenInches > 7.0) {//hd Tablet
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                photoCount = 3;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 4;
                widthDisplay = dm.widthPixels;
            }
        }

        //init the category reference
        databaseReference_category = FirebaseDatabase.getInstance().getReference().child("new").child("category");
        // Keeps a local copy of this location up to date even while no listener is attached.
        databaseReference_category.keepSynced(true);

        // A one-shot read that only logs, at error level, the number of children under each
        // category. It does not feed the grid, and a cancelled read is ignored.
        databaseReference_category.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                    Log.e("hello",""+snapshot.getChildrenCount());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        //reference of recycler_category
        recyclerView_category = view.findViewById(R.id.recyclerview_category);
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so item
        // changes don't force it to remeasure itself.
        recyclerView_category.setHasFixedSize(true);

        // photoCount is read here, so onCreate must already have set it.
        layoutManager_category = new GridLayoutManager(getActivity(), photoCount);
        recyclerView_category.setLayoutManager(layoutManager_category);

        // The flag turns on at the start of a drag and off at idle. SETTLING, the fling after
        // release, leaves it on, so rows bound during a fling still animate.
        recyclerView_category.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //Scrolling is happening: RecyclerView has been touched and being dragged
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    recyclerView_home_scrollState = true;
                }
                //Idle state, finished scrolling when RecyclerView has stopped
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView_home_scrollState = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        //reference of progress_bar
        progressBar_category = view.findViewById(R.id.progressbar_category);
        // Stays visible until the first category image is ready.
        progressBar_category.setVisibility(View.VISIBLE);

        // When the view is recreated, for example coming back from the back stack, the existing
        // adapter is attached to the new RecyclerView without building or starting it again.
        if (firebaseRecyclerAdapter_category == null) {

            // The query is the whole category node, so each child becomes one row deserialized
            // into ModelCategory.
            options_category = new FirebaseRecyclerOptions.Builder<ModelCategory>()
                    .setQuery(databaseReference_category, ModelCategory.class)
                    .build();

            firebaseRecyclerAdapter_category = new FirebaseRecyclerAdapter<ModelCategory, CategoryViewHolder>(options_category) {
                @Override
                public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                    //initialize layout:
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_category, parent, false);

                    return new CategoryViewHolder(view);
                }

                @Override
                protected void onBindViewHolder(CategoryViewHolder holder, int position, final ModelCategory modelCategory) {
                    // getI() is passed as Glide's load source. getTotal() is shown with a suffix,
                    // so 25 becomes "25+ songs".
                    holder.setImage(getActivity(), modelCategory.getI());
                    holder.textView_category_name.setText(modelCategory.getN());
                    holder.textView_songs_count.setText(modelCategory.getTotal() + "+ songs");

                    //cardView on click listener
                    holder.cardView_category.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent categoryIntent = new Intent(getActivity(), CategoryCollectionActivity.class);
                            // getN() is both the displayed name and the "foldername" extra the
                            // next activity receives.
                            categoryIntent.putExtra("foldername", modelCategory.getN());
                            startActivity(categoryIntent);
                            // Called right after startActivity so the slide animations replace the
                            // default transition.
                            getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }
                    });

                    // Items animate only while the user is scrolling, not on the first fill. The
                    // direction comes from comparing the position with previousPosition, the one
                    // bound last.
                    if (recyclerView_home_scrollState) {
                        // Binding position 5 after 4 animates with true. Binding 3 after 8, as
                        // when scrolling back up, animates with false.
                        if (position > previousPosition) {
                            AnimationUtil.animate(holder, true);
                        } else {
                            AnimationUtil.animate(holder, false);
                        }
                    }
                    // Updated even when no animation runs, so the first scroll compares against
                    // the row bound last.
                    previousPosition = position;
                }
            };
            //start listening for changes in firebase, until onDestroy
            firebaseRecyclerAdapter_category.startListening();
        }
        // Set on every view creation because each view has a new RecyclerView.
        recyclerView_category.setAdapter(firebaseRecyclerAdapter_category);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static bar would otherwise keep this view, and its activity, from being collected.
        progressBar_category = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter, kept across views, stops listening only with the fragment itself.
        if (firebaseRecyclerAdapter_category != null) {
            // The null check covers a fragment destroyed before onCreateView ever built the
            // adapter.
            firebaseRecyclerAdapter_category.stopListening();
        }
    }

    /**
     * CategoryViewHolder for Category
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        View mView;

        //List Items UI variables
        ImageView imageView_category;
        TextView textView_category_name, textView_songs_count;
        CardView cardView_category;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            mView = itemView;

            // The item_category layout must contain all four ids, or the later calls on these
            // fields fail.
            imageView_category = mView.findViewById(R.id.imageview_category);
            textView_songs_count = mView.findViewById(R.id.textview_songs_count);
            textView_category_name = mView.findViewById(R.id.textview_category_name);
            cardView_category = mView.findViewById(R.id.cardview_category);
            // Stops CardView from adding inner padding for its rounded corners, so the image can
            // reach the card's edges.
            cardView_category.setPreventCornerOverlap(false);
        }

        /**
         * Loads the category image using Glide and hides the progress bar once it is ready
         */
        public void setImage(final Context c, final String img) {

            // Glide ties the request to the given context's lifecycle. A half-size thumbnail shows
            // first, and both the source and the cropped result are disk-cached. Loading into a
            // recycled view cancels that view's earlier request.
            Glide.with(c)
                    .load(img)
                    .centerCrop()
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure itself. The progress
                            // bar is not hidden in this case.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            // The first image ready in any row hides the bar. The null check
                            // covers loads that finish after onDestroyView cleared it, and
                            // returning false lets Glide still set the drawable on the view.
                            if (progressBar_category != null)
                                progressBar_category.setVisibility(View.GONE);
                            return false;
                        }

                    })
                    .into(imageView_category);

        }
    }
}
