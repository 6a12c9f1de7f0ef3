/*
 * Draws the ImageView's image clipped to a shape chosen by imageMode: a circle, a rounded
 * rectangle with imageRadius corners, or no clip. onDraw builds a path over the area inside the
 * padding on every draw and clips the canvas with it only around ImageView's own drawing. The two
 * setters change the mode or the radius and call invalidate, so the next draw uses the new shape.
 */
package com.obdavex.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obdavex.library.util.KDensityUtils;

/**
 * ImageView that draws its image clipped to a circle (the default) or to a rectangle with rounded
 * corners. Subclasses may set imageMode and imageRadius directly.
 */
public class RoundImageView extends ImageView {
    public static final int MODE_NONE = 0;
    public static final int MODE_CIRCLE = 1;
    public static final int MODE_ROUND = 2;

    protected int imageMode = MODE_CIRCLE;
    /** Corner radius in px, for MODE_ROUND. */
    protected float imageRadius;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageMode(int mode) {
        imageMode = mode;
        invalidate();
    }

    /** radius in dp. */
    public void setImageRadius(int radius) {
        // The radius arrives in dp and is stored in px, so subclasses that assign imageRadius
        // directly must give px.
        imageRadius = KDensityUtils.dp2px(getContext(), radius);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // MODE_NONE and any other value not listed here draw the image unclipped.
        if (imageMode != MODE_CIRCLE && imageMode != MODE_ROUND) {
            super.onDraw(canvas);
            return;
        }
        // The shape covers only the content area, so padding stays outside the clip.
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        clipPath.reset();
        if (imageMode == MODE_CIRCLE) {
            // The radius is half the shorter side, so the circle always fits: a 200 x 100 px
            // content area gives a 50 px circle centred at (100, 50) from the content's corner.
            clipPath.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(rect, imageRadius, imageRadius, Path.Direction.CW);
        }
        // Saving and restoring around the clip limits it to the image, so whatever View draws
        // after onDraw is not cut by the path.
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
