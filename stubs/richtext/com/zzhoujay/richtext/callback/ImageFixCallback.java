/* Working replacement for RichText's image fix callback (not served here), written from this app's
   calls: lets the caller size each image of the HTML while it loads. */
package com.zzhoujay.richtext.callback;

import com.zzhoujay.richtext.ImageHolder;

public interface ImageFixCallback {
    /** an image tag was found (main thread) */
    void onInit(ImageHolder holder);

    /** its loading has started (main thread) */
    void onLoading(ImageHolder holder);

    /** the image's own size is known; set the shown size on holder and the decode size on sizeHolder (loading thread) */
    void onSizeReady(ImageHolder holder, int imageWidth, int imageHeight, ImageHolder.SizeHolder sizeHolder);

    /** the image is shown at width x height (main thread) */
    void onImageReady(ImageHolder holder, int width, int height);

    void onFailure(ImageHolder holder, Exception e);
}
