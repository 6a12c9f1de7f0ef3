/*
 * Slides a view up from one screen height below its place, overshoots 30 pixels above it, dips
 * back to 10 below and settles at 0, fading in over the first third.
 */
package com.obdavex.library.animation.BounceEnter;

import android.animation.ObjectAnimator;
import android.view.View;

import com.obdavex.library.animation.BaseAnimatorSet;
import com.obdavex.library.util.KDensityUtils;

public class BounceBottomEnter extends BaseAnimatorSet {
    @Override
    public void setAnimation(View view) {
        float screenHeight = KDensityUtils.getScreenH(view.getContext());
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0, 1,1,1),
                ObjectAnimator.ofFloat(view, "translationY", screenHeight, -30, 10, 0)
        );
    }
}
