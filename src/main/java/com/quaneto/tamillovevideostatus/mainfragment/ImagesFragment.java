/*
 * Shows a grid of image categories read live from the Firebase Realtime Database path
 * new/images/category. Tapping a category opens it in CategoryImageCollectionActivity. onCreate
 * measures the screen diagonal to pick the column count and sets up the database reference.
 * onCreateView builds the grid and creates the FirebaseUI adapter once per fragment, starting it
 * listening; onDestroy stops it. Binding fills each CategoryImageViewHolder and slides it in while
 * the user drags. The static progress bar shows when a view is built and stays until Glide
 * finishes loading an image.
 */
package com.quaneto.tamillovevideostatus.mainfragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.quaneto.tamillovevideostatus.R;
import com.quaneto.tamillovevideostatus.animation.AnimationUtil;
import com.quaneto.tamillovevideostatus.image.CategoryImageCollectionActivity;
import com.quaneto.tamillovevideostatus.model.ModelCategoryImage;

public class ImagesFragment extends Fragment {
    /**
     * Filled in onCreate by getMetrics with the display's pixel size and dpi, which feed the
     * diagonal and widthDisplay.
     */
    DisplayMetrics dm = new DisplayMetrics();
    static double screenInches;
    static int width, height, widthDisplay;
    /**
     * Static, so the value carries across fragment instances; it starts at 2, and onCreate changes
     * it only when the diagonal is over 2.5 inches.
     */
    static int photoCount = 2;
    static DisplayMetrics displayMetrics;
    static Display display;
    static float scale;
    private RecyclerView.LayoutManager layoutManager_category_image;
    private DatabaseReference databaseReference_category_image;
    private FirebaseRecyclerAdapter<ModelCategoryImage, CategoryImageViewHolder> firebaseRecyclerAdapter_category_image;
    private RecyclerView recyclerView_category_image;
    /**
     * Static so the static CategoryImageViewHolder can reach it; onDestroyView clears it and
     * onResourceReady checks for null before using it.
     */
    private static ProgressBar progressBar_category_image;
    FirebaseRecyclerOptions<ModelCategoryImage> options_category_image;
    /**
     * True from the start of a drag until scrolling goes idle; a fling that follows a drag leaves
     * it true, so items bound during the fling still animate.
     */
    private boolean recyclerView_home_scrollState = false;
    int previousPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        displayMetrics = getResources().getDisplayMetrics();
        display = getActivity().getWindowManager().getDefaultDisplay();
        //density: It is in scale mode. It depends on display density. So it gives different width and height based on mobile display density
        scale = getResources().getDisplayMetrics().density;
        //widthPixels: It is the absolute pixel value of the display. And the value does not depend on the display density.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width and height in inches are pixels divided by dots per inch, and the diagonal follows
        // Pythagoras. For example, 1080 by 2340 pixels at 400 dpi gives 2.7 and 5.85 inches, a
        // diagonal of about 6.44, so the 5.5 to 6.5 branch picks 2 columns.
        screenInches = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));
        width = display.getWidth();
        height = display.getHeight();

        // Choose the grid column count from the screen diagonal and orientation
        if (screenInches > 2.5 && screenInches <= 4.5) {
            // Only screens over 6.5 inches get more than two columns: 3 in landscape up to 7
            // inches, and above 7 inches 3 in portrait or 4 in landscape. At 2.5 inches or less no
            // branch runs, so photoCount keeps its earlier value. Every branch sets widthDisplay
            // to the full pixel width.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                photoCount = 2;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            }
        } else if (screenInches > 4.5 && screenInches <= 5.0) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                photoCount = 2;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            }
        } else if (screenInches > 5.0 && screenInches <= 5.5) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                photoCount = 2;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            }
        } else if (screenInches > 5.5 && screenInches <= 6.5) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                photoCount = 2;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 2;
                widthDisplay = dm.widthPixels;
            }
        } else if (screenInches > 6.5 && screenInches <= 7.0) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                photoCount = 2;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 3;
                widthDisplay = dm.widthPixels;
            }
        } else if (screenInches > 7.0) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                photoCount = 3;
                widthDisplay = dm.widthPixels;
            } else {
                photoCount = 4;
                widthDisplay = dm.widthPixels;
            }
        }

        // Each child under this fixed path becomes one grid item, mapped to ModelCategoryImage.
        databaseReference_category_image = FirebaseDatabase.getInstance().getReference().child("new").child("images").child("category");
        // keepSynced(true) keeps this location mirrored in the local cache even with no active
        // listener, so the grid can fill from cache.
        databaseReference_category_image.keepSynced(true);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_images, container, false);

        recyclerView_category_image = view.findViewById(R.id.recyclerview_images_category);
        // Tells RecyclerView that adapter changes do not resize the list itself, so it can skip a
        // full relayout on each change.
        recyclerView_category_image.setHasFixedSize(true);
        // The column count comes from photoCount, set in onCreate.
        layoutManager_category_image = new GridLayoutManager(getActivity(), photoCount);
        recyclerView_category_image.setLayoutManager(layoutManager_category_image);


        recyclerView_category_image.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // SCROLL_STATE_SETTLING changes nothing here; only dragging and idle move the
                // flag.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    recyclerView_home_scrollState = true;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView_home_scrollState = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        progressBar_category_image = view.findViewById(R.id.progressbar_images_category);
        // The bar shows on every new view until some image finishes loading.
        progressBar_category_image.setVisibility(View.VISIBLE);

        // The adapter lives in a field, so a view rebuilt for the same fragment reuses it and its
        // listener instead of creating and starting a second one. setAdapter still runs each time
        // to attach it to the new RecyclerView.
        if (firebaseRecyclerAdapter_category_image == null) {
            options_category_image = new FirebaseRecyclerOptions.Builder<ModelCategoryImage>()
                    .setQuery(databaseReference_category_image, ModelCategoryImage.class)
                    .build();

            firebaseRecyclerAdapter_category_image = new FirebaseRecyclerAdapter<ModelCategoryImage, CategoryImageViewHolder>(options_category_image) {
                @NonNull
                @Override
                public CategoryImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_images, parent, false);
                    return new CategoryImageViewHolder(view);

                }


                // FirebaseUI passes in the model already read for this position. getI is the image
                // location handed to Glide, and getN is both the shown name and the folderName
                // extra. A total of 25 shows as "25+ images".
                protected void onBindViewHolder(@NonNull CategoryImageViewHolder holder, int position, @NonNull final ModelCategoryImage modelCategoryImage) {
                    holder.setImage(getContext(), modelCategoryImage.getI());
                    holder.textView_category_name.setText(modelCategoryImage.getN());
                    holder.textView_images_count.setText(modelCategoryImage.getTotal() + "+ images");
                    holder.cardview_images_category.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(getActivity(), CategoryImageCollectionActivity.class);
                            intent.putExtra("folderName", modelCategoryImage.getN());
                            startActivity(intent);
                            // Called right after startActivity so the slide animation applies to
                            // that launch.
                            getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }
                    });

                    // Items slide in only during a user scroll. The direction comes from comparing
                    // the bound position with previousPosition, the one bound last.
                    if (recyclerView_home_scrollState) {
                        if (position > previousPosition) {

                            AnimationUtil.animate(holder, true);
                        } else {
                            AnimationUtil.animate(holder, false);
                        }

                    }
                    // Updated on every bind, not only while dragging, so the first animated bind
                    // compares against the latest bound position.
                    previousPosition = position;

                }
            };
            firebaseRecyclerAdapter_category_image.startListening();
        }
        recyclerView_category_image.setAdapter(firebaseRecyclerAdapter_category_image);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static bar would otherwise keep this view, and its activity, from being collected.
        progressBar_category_image = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter, kept across views, stops listening only with the fragment itself.
        if (firebaseRecyclerAdapter_category_image != null) {
            firebaseRecyclerAdapter_category_image.stopListening();
        }
    }

    /**
     * Static, so holders keep no reference to the fragment; the only fragment state they reach is
     * the static progress bar.
     */
    public static class CategoryImageViewHolder extends RecyclerView.ViewHolder {
        View mView;
        ImageView imageView_category_image;
        TextView textView_category_name, textView_images_count;
        CardView cardview_images_category;

        public CategoryImageViewHolder(@NonNull View itemView) {
            super(itemView);

            mView = itemView;
            imageView_category_image = mView.findViewById(R.id.imageview_images_category);
            textView_category_name = mView.findViewById(R.id.textview_image_category_name);
            textView_images_count = mView.findViewById(R.id.textview_image_category_count);
            cardview_images_category = mView.findViewById(R.id.cardview_images_category);
            // Without corner-overlap padding the card does not inset its content, so the image
            // runs under the rounded corners.
            cardview_images_category.setPreventCornerOverlap(false);
        }

        public void setImage(Context context, final String image) {
            // centerCrop fills the ImageView, thumbnail(0.5f) shows a half-size version first, and
            // DiskCacheStrategy.ALL caches both the source and the transformed image. The request
            // follows the lifecycle of the given context.
            Glide.with(context).load(image).centerCrop().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide handle the failure as usual; if no image ever
                    // loads, the progress bar stays visible.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The first ready image hides the shared bar. The null check covers a load
                    // that finishes after onDestroyView. Returning false lets Glide still put the
                    // drawable into the ImageView.
                    if (progressBar_category_image != null) {
                        progressBar_category_image.setVisibility(View.GONE);
                    }
                    return false;
                }
            }).into(imageView_category_image);

        }

    }
}
