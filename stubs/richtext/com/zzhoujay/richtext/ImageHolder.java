/* Working replacement for RichText's ImageHolder (not served here), written from this app's calls:
   one image of the HTML, with the size and scale type it is shown at. */
package com.zzhoujay.richtext;

public class ImageHolder {
    public enum ScaleType {
        /** the whole image, centred, keeping its ratio */
        fit_center
    }

    final String source;
    final int position;
    /** shown size; -1 until set (then the image's own size, or the text width with autoFix) */
    int width = -1;
    int height = -1;
    ScaleType scaleType;

    ImageHolder(String source, int position, ScaleType scaleType) {
        this.source = source;
        this.position = position;
        this.scaleType = scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** The size the image is decoded at; unset, it is decoded at its own size. */
    public static class SizeHolder {
        int width;
        int height;

        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
