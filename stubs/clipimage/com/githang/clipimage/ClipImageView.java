/* Working replacement for githang ClipImageView (not served by any registry), written from this
   app's calls: an ImageView that shows its bitmap behind a centred square clip frame (mask
   outside it), lets the user drag the image, and clip() returns the framed part as a Bitmap.
   Attributes are not read (the library's R ids are not this app's); the frame is 1:1. */
package com.githang.clipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ClipImageView extends ImageView {
    private final Paint maskPaint = new Paint();
    private final RectF frame = new RectF();
    private final Matrix imageMatrix = new Matrix();
    private Bitmap bitmap;
    private float lastX, lastY;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0xAA000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Centres the frame (a square with 1/10 padding) and scales the image to cover it. */
    private void fitImage() {
        int w = getWidth(), h = getHeight();
        float side = Math.min(w, h) * 0.8f;
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        if (bitmap == null || side <= 0) {
            return;
        }
        float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The image moves with the finger but always keeps covering the frame.
            RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            imageMatrix.mapRect(shown);
            float dx = Math.max(frame.right - shown.right, Math.min(frame.left - shown.left, event.getX() - lastX));
            float dy = Math.max(frame.bottom - shown.bottom, Math.min(frame.top - shown.top, event.getY() - lastY));
            imageMatrix.postTranslate(dx, dy);
            setImageMatrix(imageMatrix);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, w, h, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, maskPaint);
    }

    /** The part of the bitmap inside the frame; before layout, the centred square of the bitmap. */
    public Bitmap clip() {
        RectF src = new RectF();
        if (frame.width() > 0) {
            Matrix inverse = new Matrix();
            imageMatrix.invert(inverse);
            inverse.mapRect(src, frame);
        } else {
            float side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            src.set(0, 0, side, side);
            src.offset((bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2);
        }
        int left = Math.max(0, Math.round(src.left));
        int top = Math.max(0, Math.round(src.top));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(src.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(src.height())));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }
}
