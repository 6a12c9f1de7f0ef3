/*
 * Static helpers that build a property animation on any target by property name and start it at
 * once. The animated properties are background colour, rotation, x/y position, scaleX/scaleY and
 * alpha, and ObjectAnimator finds the matching setters on the target. The helpers share no state.
 * Those that return their animator or AnimatorSet let the caller cancel it or add listeners, while
 * the void helpers give no handle.
 */
package com.evlador.user.utils;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class Animator {

    public static void gradient(Object object, int fromColor, int toColor, long duration) {
        // ofInt on "backgroundColor" needs a setBackgroundColor(int) setter on the target.
        ObjectAnimator backgroundColorAnim = ObjectAnimator.ofInt(object, "backgroundColor", fromColor, toColor);
        // ArgbEvaluator blends alpha, red, green and blue separately; plain integer interpolation
        // between two packed colours would pass through unrelated colours.
        backgroundColorAnim.setEvaluator(new ArgbEvaluator());
        // DecelerateInterpolator(1) starts fast and eases out toward the end colour.
        backgroundColorAnim.setInterpolator(new DecelerateInterpolator(1));
        backgroundColorAnim.setDuration(duration);
        backgroundColorAnim.start();
    }

    public static void turn(Object object, float fromDegree, float toDegree) {
        // The duration is fixed at 300 ms and the animator is not returned, so the turn runs to
        // completion unless the target's rotation is changed elsewhere.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(object, "rotation", fromDegree, toDegree);
        objectAnimator.setInterpolator(new DecelerateInterpolator(1));
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    // 旋转动画
    public static ObjectAnimator rotate(Object object, float fromDegree, float toDegree, long duration) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(object, "rotation", fromDegree, toDegree);
        // A linear interpolator keeps a constant angular speed, e.g. 0 to 180 degrees over 1000 ms
        // turns 0.18 degrees per millisecond.
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(duration);
        objectAnimator.start();
        return objectAnimator;
    }

    public static void rotate(Object object) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(object, "rotation", 0, 360);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(1500);
        // With an infinite repeat, 0 to 360 degrees every 1500 ms (240 degrees per second) spins
        // until cancelled, and this helper returns no handle for cancelling it.
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();
    }

    // 平移动画
    public static AnimatorSet translate(Object object, float fromX, float toX, float fromY, float toY, int duration) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The interpolator and duration set on the AnimatorSet are applied to both child
        // animators, so x and y move in step.
        animatorSet.setInterpolator(new DecelerateInterpolator(1));
        animatorSet.setDuration(duration);
        // "x" and "y" are absolute positions in the parent, so the target needs setX and setY
        // setters.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(object, "x", fromX, toX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(object, "y", fromY, toY);
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.start();
        return animatorSet;
    }

    //平移动画 + delay
    public static AnimatorSet translate(Object object, float fromX, float toX, float fromY, float toY, int duration, long delay) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator(1));
        animatorSet.setDuration(duration);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(object, "x", fromX, toX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(object, "y", fromY, toY);
        animatorSet.playTogether(animatorX, animatorY);
        // The delay holds back both axes together before either starts.
        animatorSet.setStartDelay(delay);
        animatorSet.start();
        return animatorSet;
    }

    // 缩放动画
    public static AnimatorSet scale(View object, float fromScaleX, float toScaleX, float fromScaleY, float toScaleY, int duration) {
        // Passing -1 for both pivots selects the view's centre, with no delay.
        return scale(object, fromScaleX, toScaleX, fromScaleY, toScaleY, -1, -1, 0, duration);
    }

    public static AnimatorSet scale(View object, float fromScaleX, float toScaleX, float fromScaleY, float toScaleY, float pivotX, float pivotY, int duration) {
        return scale(object, fromScaleX, toScaleX, fromScaleY, toScaleY, pivotX, pivotY, 0, duration);
    }

    public static AnimatorSet scale(View object, float fromScaleX, float toScaleX, float fromScaleY, float toScaleY, float pivotX, float pivotY, int delay, int duration) {
        // -1 works as the "use the centre" marker, so a pivot of exactly -1 cannot be requested.
        // For example, a view 200 px wide gets pivot x 100; before layout, getWidth returns 0, so
        // the default pivot falls on the left edge.
        if (pivotX != -1) {
            object.setPivotX(pivotX);
        } else {
            object.setPivotX(object.getWidth() * 0.5f);
        }
        if (pivotY != -1) {
            object.setPivotY(pivotY);
        } else {
            object.setPivotY(object.getHeight() * 0.5f);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator(1));
        animatorSet.setDuration(duration);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(object, "scaleX", fromScaleX, toScaleX);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(object, "scaleY", fromScaleY, toScaleY);
        animatorSet.playTogether(scaleX, scaleY);
        // The delay is set after both scale animators are added, and it holds both back together.
        animatorSet.setStartDelay(delay);
        animatorSet.start();
        return animatorSet;
    }

    // 渐变动画
    public static ObjectAnimator alpha(Object object, float fromAlpha, float toAlpha, int duration) {
        // The target needs a setAlpha(float) setter; for a View, 0 is fully transparent and 1
        // fully opaque.
        ObjectAnimator animator = ObjectAnimator.ofFloat(object, "alpha", fromAlpha, toAlpha);
        animator.setInterpolator(new DecelerateInterpolator(1));
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

    // 渐变动画+delay
    public static ObjectAnimator alpha(Object object, float fromAlpha, float toAlpha, int duration, int delay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(object, "alpha", fromAlpha, toAlpha);
        animator.setInterpolator(new DecelerateInterpolator(1));
        animator.setDuration(duration);
        // The start delay is in milliseconds, like the duration.
        animator.setStartDelay(delay);
        animator.start();
        return animator;
    }
}
