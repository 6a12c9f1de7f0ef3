/*
 * Full-screen image viewer pager: one page per URL, each a new ImageView that fills the container
 * and has its picture loaded by Glide. The page object is the ImageView itself, which destroyItem
 * detaches again.
 */
package com.evlador.user.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 图片查看页的适配器：每页一张用Glide加载的图片
 */
public class PageAdapter extends PagerAdapter {
    private List<String> urls;
    private Context context;

    public PageAdapter(List<String> urls, Context context) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Glide loads asynchronously, so the page is added empty and the image appears when
        // loading finishes. The constructor's list is kept as given and getCount reads it, so it
        // must not be null.
        Glide.with(context).load(urls.get(position)).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
