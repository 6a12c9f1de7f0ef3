/* Stand-in for JShare (sign-in and share through outside platforms; not served by any registry):
   written from this app's calls. What is shared: kept as given, sent nowhere. */
package cn.jiguang.share.android.api;

import android.graphics.Bitmap;

public class ShareParams {
    private String title, text, url, imageUrl;
    private int shareType;
    private Bitmap imageData;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }
}
