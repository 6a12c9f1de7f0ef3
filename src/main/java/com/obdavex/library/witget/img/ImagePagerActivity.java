/*
 * Adapts the image viewer's launch extras to PhotoViewActivity. It copies "image_urls" to "images"
 * and "image_index" to "current", with 0 when the index is absent, before the parent's onCreate
 * runs.
 */
package com.obdavex.library.witget.img;

import android.content.Intent;
import android.os.Bundle;

import com.evlador.user.ui.PhotoViewActivity;

/**
 * 图片查看页（IntentHelper.skipLookImgAty）：extras "image_urls"/"image_index" 交给PhotoViewActivity显示
 */
public class ImagePagerActivity extends PhotoViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.putExtra("images", intent.getSerializableExtra("image_urls"));
        intent.putExtra("current", intent.getIntExtra("image_index", 0));
        // The extras are written first, so they are in the intent before PhotoViewActivity's
        // onCreate runs.
        super.onCreate(savedInstanceState);
    }
}
