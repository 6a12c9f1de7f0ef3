/*
 * Builds the custom info window for an AMap marker, showing the distance last stored through
 * updateContent followed by "km". A fresh rounded white label is created every time the map asks
 * for the window, so the text shows whatever value is stored at that moment.
 */
package com.evlador.user.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

/**
 * 地图上最近门店标记的信息窗：显示与门店的距离
 */
public class InfoWinAdapter implements AMap.InfoWindowAdapter {
    private Activity activity;
    private String distance;

    public InfoWinAdapter(Activity activity) {
        this.activity = activity;
    }

    public void updateContent(String distance) {
        this.distance = distance;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Sizes are given in dp and scaled by screen density; at density 2.0 the padding becomes
        // 20 px horizontally and 8 px vertically, and the corner radius 8 px.
        float density = activity.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(activity);
        textView.setText(distance + "km");
        textView.setTextColor(Color.DKGRAY);
        textView.setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(4 * density);
        textView.setBackground(background);
        return textView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
