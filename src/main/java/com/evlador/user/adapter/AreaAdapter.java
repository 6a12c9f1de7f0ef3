/*
 * Shows a list of strings, one row per string from the item_area layout, using the inflater,
 * context and click listener kept in BaseRecycleView. The constructor must run before any row is
 * created, because it sets the inflater that onCreateViewHolder uses. setDatas swaps the whole
 * list and redraws it, while getDatas and getItemCount turn a null list into an empty one so the
 * row count is 0 rather than a failure. A tap on a row goes to the listener set on the base class.
 */
package com.evlador.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.user.R;

import java.util.ArrayList;
import java.util.List;

public class AreaAdapter extends BaseRecycleView {
    /**
     * Holds the caller's own list, not a copy, so later changes to that list appear only after
     * another notify call.
     */
    private List<String> mDatas;

    public AreaAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setDatas(List<String> list) {
        mDatas = list;
        notifyDataSetChanged();
    }

    public List<String> getDatas() {
        if (mDatas == null) mDatas = new ArrayList<>();
        return mDatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AreaHolder(mInflater.inflate(R.layout.item_area, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderNullHolder) {
            HeaderNullHolder headerNullHolder = (HeaderNullHolder) holder;
            if (isNoNet) {
                headerNullHolder.headerNullImg.setImageResource(noNet_imgRes);
                headerNullHolder.headerNullText.setText(noNetText);
            }
        } else if (holder instanceof AreaHolder) {
            AreaHolder areaHolder = (AreaHolder) holder;
            // The position indexes mDatas directly, because this adapter puts no header row in
            // front of the data.
            String areaName = mDatas.get(position);
            areaHolder.nameTx.setText(areaName);
        }
    }

    @Override
    public int getItemCount() {
        if (mDatas == null) mDatas = new ArrayList<>();
        return mDatas.size();
    }

    class AreaHolder extends RecyclerView.ViewHolder {
        private TextView nameTx;
        private ImageView selectImg;

        public AreaHolder(View itemView) {
            super(itemView);
            nameTx = itemView.findViewById(R.id.areaItem_nameTx);
            selectImg = itemView.findViewById(R.id.areaItem_selectImg);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read when the tap happens, so it gives the row's
                    // current place even after the list has changed; 1 is the code this adapter
                    // passes for a row tap.
                    if (mClickListener != null) mClickListener.onItemClick(getLayoutPosition(), 1);
                }
            });
        }
    }
}
