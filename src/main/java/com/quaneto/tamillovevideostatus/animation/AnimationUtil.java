/*
 * Slides a list item's view vertically into place over 600 ms, starting 200 pixels below its
 * resting spot when goesDown is true and 200 pixels above when false.
 */
package com.quaneto.tamillovevideostatus.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import androidx.recyclerview.widget.RecyclerView;

public class AnimationUtil {
    public static void animate(RecyclerView.ViewHolder holder, boolean goesDown) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet
                .playTogether
                        (
                                ObjectAnimator.ofFloat(holder.itemView,"translationY",goesDown ? 200 : -200, 0)
                        );
        animatorSet.setDuration(600);
        animatorSet.start();
    }
}
