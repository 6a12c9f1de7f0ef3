/*
 * Supplies a ViewPager with pages taken from a caller-provided list of ready-made Views, plus
 * optional tab titles. The object handed back to the pager for each page is the View itself, so
 * adding, matching and removing pages all work on the same instance.
 */
package com.evlador.user.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 以一组View为页面的ViewPager适配器，可带页标题（供PagerSlidingTabStrip显示）
 */
public class AmapViewPagerAdapter extends PagerAdapter {
    private List<View> mViews = new ArrayList<>();
    private String[] mTitles;

    /**
     * Titles are read by position and no refresh is triggered, so set them before the pager asks
     * for titles and give at least one per page.
     */
    public void setTitles(String[] titles) {
        mTitles = titles;
    }

    public void setDatas(List<View> views) {
        mViews = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page View itself as the
        // key. A View can have only one parent, so a page View must not be attached elsewhere when
        // the pager adds it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles == null ? null : mTitles[position];
    }
}
