/*
 * Lists POI search results for an address picker, one row per POI using the platform's two-line
 * simple_list_item_2 layout. setData replaces the list together with the search centre. getView
 * puts the title on the first line; the second line holds the snippet, preceded by the
 * straight-line distance in whole metres when both the centre and the POI's coordinates are known.
 */
package com.evlador.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.evlador.user.model.PositionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择列表：每行显示POI名称，下面是与搜索中心的距离和地址
 */
public class MapAddressListAdapter extends BaseAdapter {
    private Context context;
    private List<PoiItem> pois = new ArrayList<>();
    private PositionEntity positionEntity;

    public MapAddressListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<PoiItem> pois, PositionEntity positionEntity) {
        // A null result list becomes an empty one, so getCount and getView never see null.
        this.pois = pois == null ? new ArrayList<PoiItem>() : pois;
        this.positionEntity = positionEntity;
        notifyDataSetChanged();
    }

    /**
     * 当前列表数据所围绕的位置，未加载过时为null
     */
    public PositionEntity getPositionEntity() {
        return positionEntity;
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public Object getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        PoiItem poi = pois.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(poi.getTitle());
        String desc = poi.getSnippet() == null ? "" : poi.getSnippet();
        LatLonPoint point = poi.getLatLonPoint();
        // Without a centre or POI coordinates no distance can be computed, so only the snippet is
        // shown.
        if (positionEntity != null && point != null) {
            float meters = AMapUtils.calculateLineDistance(new LatLng(positionEntity.getLatitude(), positionEntity.getLongitude()),
                    new LatLng(point.getLatitude(), point.getLongitude()));
            // Math.round on a float yields an int, e.g. 123.6 m becomes "124m  " followed by the
            // snippet; a missing snippet leaves just the distance.
            desc = Math.round(meters) + "m  " + desc;
        }
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(desc);
        return convertView;
    }
}
