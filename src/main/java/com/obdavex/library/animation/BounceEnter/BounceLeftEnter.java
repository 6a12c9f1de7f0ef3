/*
 * Slides a view in from one screen width off the left edge, overshoots 30 pixels to the right,
 * comes back to 10 left and settles at 0, fading in over the first third.
 */
package com.obdavex.library.animation.BounceEnter;

import android.animation.ObjectAnimator;
import android.view.View;

import com.obdavex.library.animation.BaseAnimatorSet;
import com.obdavex.library.util.KDensityUtils;
import com.obdavex.library.util.KLoger;

public class BounceLeftEnter extends BaseAnimatorSet {
    public BounceLeftEnter() {
        // Gives this animation a one-second run.
        duration = 1000;
    }

    @Override
    public void setAnimation(View view) {
        KLoger.d("==动画测试==", "执行动画BounceBottomEnter");
        float screenWidth =  KDensityUtils.getScreenW(view.getContext());
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0, 1,  1, 1),
                ObjectAnimator.ofFloat(view, "translationX", -screenWidth, 30, -10, 0)
        );
    }
}
