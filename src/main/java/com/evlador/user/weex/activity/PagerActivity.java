/*
 * Opens PhotoViewActivity with renamed extras. Before the parent's onCreate runs, imageList is
 * copied to images and position to current, defaulting to 0. On destroy, if the isRichText extra
 * is true, it also releases the RichTextManager instance.
 */
package com.evlador.user.weex.activity;

import android.content.Intent;
import android.os.Bundle;

import com.evlador.user.ui.PhotoViewActivity;
import com.evlador.user.weex.richtext.RichTextManager;

/**
 * 富文本（HtmlComponent）中图片的查看页：extras "imageList"/"position" 交给PhotoViewActivity显示
 */
public class PagerActivity extends PhotoViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.putExtra("images", intent.getSerializableExtra("imageList"));
        intent.putExtra("current", intent.getIntExtra("position", 0));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // HtmlComponent把RichText放在RichTextManager里供本页使用，关闭时释放
        if (getIntent().getBooleanExtra("isRichText", false)) RichTextManager.destroyInstance();
        super.onDestroy();
    }
}
