/*
 * Feeds a GridView with one cell per image path plus a trailing add cell, so the count is always
 * the list size plus one. The last cell shows the upload background with its delete icon hidden.
 * Every other cell loads its path through Glide and shows the delete icon. A tap on a delete icon
 * only reports the position to OnDeleteItemClick, and the adapter removes nothing itself.
 */
package com.evlador.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evlador.user.R;

import java.util.ArrayList;

/**
 * 文件描述：上传图像的gridview的适配器
 */
public class ImgSelectAdapter extends BaseAdapter {

    /**
     * May be null until set. getCount, getItem and getDatas each replace null with an empty list
     * before using it.
     */
    private ArrayList<String> mDatas;
    private Context context;

    public interface OnDeleteItemClick{
        void OnItemDeleteClickListeners(int position);
    }

    /**
     * Public, but it is normally assigned through setOnItemClick; while it is null, delete taps do
     * nothing.
     */
    public OnDeleteItemClick onDeleteItemClick;

    public void setOnItemClick(OnDeleteItemClick onDeleteItemClick) {
        this.onDeleteItemClick = onDeleteItemClick;
    }

    public ImgSelectAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(ArrayList<String> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public ArrayList<String> getDatas() {
        if (mDatas == null)
            mDatas = new ArrayList<String>();
        return mDatas;
    }

    @Override
    public int getCount() {
        if (mDatas == null)
            mDatas = new ArrayList<String>();
        // The extra cell is the add tile: 3 images give 4 cells, with positions 0 to 2 holding the
        // images and position 3 the tile.
        return mDatas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (mDatas == null)
            mDatas = new ArrayList<String>();
        // The add tile has no backing path, so it yields null.
        return position == mDatas.size() ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new cell stores its holder in the view tag, and a recycled cell reads the holder back
        // from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_upload_img, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = convertView.findViewById(R.id.uploadImgItem_imgView);
            viewHolder.deleteImg = convertView.findViewById(R.id.uploadImgItem_delete);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is set again on every bind so it captures this call's position and not the
        // one from the view's earlier use.
        viewHolder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteItemClick!=null) {
                    onDeleteItemClick.OnItemDeleteClickListeners(position);
                }

            }
        });

        // Relies on getCount having already replaced a null list, since getView reads mDatas
        // without checking it.
        if (position == mDatas.size()) {
            viewHolder.deleteImg.setVisibility(View.GONE);
            Glide.with(context).load(R.mipmap.ic_img_upload_bg).dontAnimate().
                    placeholder(R.mipmap.ic_loading).
                    into(viewHolder.image);
        } else {
            viewHolder.deleteImg.setVisibility(View.VISIBLE);
            Glide.with(context).load(mDatas.get(position)).dontAnimate().
                    placeholder(R.mipmap.ic_loading).
                    into(viewHolder.image);
        }
        return convertView;
    }


    public final class ViewHolder {
        public ImageView image;
        public ImageView deleteImg;
    }
}
