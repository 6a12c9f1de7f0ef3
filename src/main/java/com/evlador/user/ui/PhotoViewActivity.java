/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the intent, opening at a
 * chosen index. A counter label reads "n/total" and is rewritten whenever the pager settles on a
 * new page.
 */
package com.evlador.user.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.m7.imkfsdk.utils.StatusBarUtil;
import com.evlador.user.R;
import com.evlador.user.adapter.PageAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.view.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看页面
 */
public class PhotoViewActivity extends BaseActivity{

    private List<String> imageUrls = new ArrayList<>();
    private PhotoViewPager photoViewPager;
    private TextView pos_tv;
    private int currentPos;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view_layout);
        StatusBarUtil.setTransparentForImageView(this, null);
        // The list must be supplied under the "images" extra, because the counter below calls
        // size() on it straight away.
        imageUrls = (List<String>) getIntent().getSerializableExtra("images");
        currentPos = getIntent().getIntExtra("current",0);
        photoViewPager = findViewById(R.id.photo_view_pager);
        pos_tv = findViewById(R.id.photo_view_pos_tv);
        // The page index is zero-based but the label is one-based, so currentPos 0 of 5 images
        // reads "1/5".
        pos_tv.setText((currentPos + 1) + "/" + imageUrls.size());
        photoViewPager.setAdapter(new PageAdapter(imageUrls,PhotoViewActivity.this));
        // The pager is set to its start page after the adapter is attached, so that the page
        // exists when it is selected.
        photoViewPager.setCurrentItem(currentPos);
        photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int i, float v, int i1){

            }

            @Override
            public void onPageSelected(int i){
                // The index is stored again here so the label stays in step with swipes.
                currentPos = i;
                pos_tv.setText((currentPos + 1) + "/" + imageUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int i){

            }
        });
    }
}
