/*
 * Base adapter whose subclasses share an inflater, a context, an item click listener and the state
 * of a placeholder row for an empty or offline list. Its own create, bind and count methods do
 * nothing and report zero items, so a subclass must override all three and set mInflater and
 * context in its constructor. HeaderNullHolder is the placeholder row, and a subclass that binds
 * it fills it from noNet_imgRes and noNetText when isNoNet is on.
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
import com.evlador.user.common.MRecyclerItemClickListener;

public class BaseRecycleView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected LayoutInflater mInflater;
    protected int noNet_imgRes = R.mipmap.ic_no_net_null;
    protected String noNetText = "请检查网络连接";
    protected String loadingText = "加载中，请稍后~";
    protected boolean isNoNet = false;
    protected boolean isLoaded = false;
    protected boolean isClickAble= false;
    protected Context context;

    protected MRecyclerItemClickListener mClickListener;

    /**
     * Holders read mClickListener when a tap happens, so a listener set after rows are bound still
     * receives their taps.
     */
    public void setMClickListener(MRecyclerItemClickListener listener) {
        this.mClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Only turning the flag on forces a redraw; turning it off takes effect at the next data
     * change.
     */
    public void setNoNet(boolean isNoNet) {
        this.isNoNet = isNoNet;
        if (isNoNet) notifyDataSetChanged();
    }

    /**
     * Stores the flag without notifying the view.
     */
    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    class HeaderNullHolder extends RecyclerView.ViewHolder {
        ImageView headerNullImg;
        TextView headerNullText;

        public HeaderNullHolder(View itemView) {
            super(itemView);
            headerNullImg = itemView.findViewById(R.id.headerNullItem_emptyImg);
            headerNullText = itemView.findViewById(R.id.headerNullItem_emptyText);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -10 marks a tap on the placeholder row, so it stays apart from the positive
                    // codes that AreaAdapter and BatteryScanAdapter send for their own rows.
                    if (mClickListener != null)
                        mClickListener.onItemClick(getLayoutPosition(), -10);
                }
            });
        }
    }

}
