package com.obdavex.library.animation;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * Base of the view animations: a subclass fills animatorSet in setAnimation, start plays it.
 */
public abstract class BaseAnimatorSet {
    /** In ms; a subclass may replace it in its constructor. */
    protected long duration = 500;
    protected AnimatorSet animatorSet = new AnimatorSet();

    public abstract void setAnimation(View view);

    /**
     * Plays the animation on view from its start; each call builds a fresh set.
     */
    public void start(View view) {
        animatorSet = new AnimatorSet();
        setAnimation(view);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }
}
