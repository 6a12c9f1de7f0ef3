/*
 * Welcome-screen pager that hands a list of page Views to AmapViewPagerAdapter without titles, so
 * getPageTitle yields null.
 */
package com.evlador.user.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 引导页的ViewPager适配器（无标题）
 */
public class FirstPagerAdapter extends AmapViewPagerAdapter {

    public FirstPagerAdapter(Context context) {
    }

    public void setData(List<View> pagers) {
        setDatas(pagers);
    }
}
