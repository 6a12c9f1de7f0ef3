/* Working replacement for the RichText library (not served here), written from this app's calls:
   RichText.fromHtml(html) with the options called, then into(textView) renders the HTML with
   android.text.Html; each <img> is fetched from its URL on a background thread, decoded (at the
   size the fix callback asks), sized and drawn into the text; images are clickable when an
   OnImageClickListener is set. GIFs show as still images (the app asks autoPlay(false)). The HTML's
   own width/height attributes are not read, so sizes come from the images (as resetSize(true) asks). */
package com.zzhoujay.richtext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.zzhoujay.richtext.callback.ImageFixCallback;
import com.zzhoujay.richtext.callback.OnImageClickListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class RichText {
    private final String html;
    private boolean autoFix;
    private ImageHolder.ScaleType scaleType;
    private ImageFixCallback fixCallback;
    private OnImageClickListener imageClickListener;
    private TextView textView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RichText(String html) {
        this.html = html == null ? "" : html;
    }

    public static RichText fromHtml(String html) {
        return new RichText(html);
    }

    /** GIF animation is not played either way. */
    public RichText autoPlay(boolean autoPlay) {
        return this;
    }

    /** true: an image wider than the text is shrunk to the text's width, keeping its ratio. */
    public RichText autoFix(boolean autoFix) {
        this.autoFix = autoFix;
        return this;
    }

    /** Sizes always come from the images themselves. */
    public RichText resetSize(boolean resetSize) {
        return this;
    }

    public RichText scaleType(ImageHolder.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public RichText fix(ImageFixCallback callback) {
        this.fixCallback = callback;
        return this;
    }

    public RichText imageClick(OnImageClickListener listener) {
        this.imageClickListener = listener;
        return this;
    }

    public RichText into(TextView textView) {
        this.textView = textView;
        final ArrayList<String> urls = new ArrayList<>();
        Spanned spanned = Html.fromHtml(html, source -> {
            ImageHolder holder = new ImageHolder(source, urls.size(), scaleType);
            urls.add(source);
            ImageDrawable drawable = new ImageDrawable(holder);
            if (fixCallback != null) {
                fixCallback.onInit(holder);
            }
            load(drawable);
            return drawable;
        }, null);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        if (imageClickListener != null) {
            ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
            Arrays.sort(images, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
            for (int i = 0; i < images.length; i++) {
                final int index = i;
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        imageClickListener.imageClicked(urls, index);
                    }
                }, text.getSpanStart(images[i]), text.getSpanEnd(images[i]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(text);
        return this;
    }

    private void load(final ImageDrawable drawable) {
        final ImageHolder holder = drawable.holder;
        if (fixCallback != null) {
            fixCallback.onLoading(holder);
        }
        new Thread(() -> {
            try {
                byte[] data = fetch(holder.source);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                ImageHolder.SizeHolder size = new ImageHolder.SizeHolder();
                if (fixCallback != null) {
                    fixCallback.onSizeReady(holder, options.outWidth, options.outHeight, size);
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                while (size.width > 0 && options.outWidth / (options.inSampleSize * 2) >= size.width) {
                    options.inSampleSize *= 2;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (bitmap == null) {
                    throw new IllegalArgumentException("not an image: " + holder.source);
                }
                if (size.width > 0 && size.height > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, size.width, size.height, true);
                }
                final Bitmap result = bitmap;
                mainHandler.post(() -> show(drawable, result));
            } catch (final Exception e) {
                if (fixCallback != null) {
                    mainHandler.post(() -> fixCallback.onFailure(holder, e));
                }
            }
        }, "richtext-image").start();
    }

    /**
     * Each call downloads the image again and nothing is kept in memory or on disk, unlike
     * RichText, which caches the images it has fetched.
     */
    private static byte[] fetch(String url) throws Exception {
        // A data: URI has no URL handler, so a base64 image fails here and goes to onFailure;
        // RichText decodes such sources itself.
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Sizes the loaded image and lays the text out again around it. */
    private void show(ImageDrawable drawable, Bitmap bitmap) {
        ImageHolder holder = drawable.holder;
        int width = holder.width;
        int height = holder.height;
        if (width < 0 || height < 0) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int textWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            if (autoFix && textWidth > 0 && width > textWidth) {
                height = height * textWidth / width;
                width = textWidth;
            }
        }
        drawable.bitmap = bitmap;
        drawable.setBounds(0, 0, width, height);
        if (fixCallback != null) {
            fixCallback.onImageReady(holder, width, height);
        }
        textView.setText(textView.getText());
    }

    /** The image of one <img>: empty until loaded, then the bitmap drawn as its holder's scale type asks. */
    private static class ImageDrawable extends Drawable {
        final ImageHolder holder;
        Bitmap bitmap;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        ImageDrawable(ImageHolder holder) {
            this.holder = holder;
            setBounds(0, 0, 0, 0);
        }

        @Override
        public void draw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            Matrix matrix = new Matrix();
            RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.setRectToRect(src, new RectF(getBounds()),
                    holder.scaleType == ImageHolder.ScaleType.fit_center ? Matrix.ScaleToFit.CENTER : Matrix.ScaleToFit.FILL);
            canvas.drawBitmap(bitmap, matrix, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
