/*
 * A plain RecyclerView adapter that shows each string of a list in its own item_pact text row,
 * with a single view type. setDatas replaces the list and redraws every row. Each holder finds its
 * text view once, so binding only sets the string at that position.
 */
package com.evlador.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlador.user.R;

import java.util.ArrayList;
import java.util.List;

public class PactDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setDatas runs. getItemCount swaps null for an empty list, so the count is 0 and
     * no row is bound.
     */
    private List<String> mDatas;
    private Context context;
    private LayoutInflater mInflater;

    public PactDialogAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
    }

    /**
     * Keeps the caller's list itself and redraws every row.
     */
    public void setDatas(List<String> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PactDialogItemHolder(
                mInflater.inflate(R.layout.item_pact, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever builds PactDialogItemHolder.
        PactDialogItemHolder itemHolder = (PactDialogItemHolder) holder;
        itemHolder.contentTx.setText(mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        // Replacing null here lets the RecyclerView query the count before setDatas has been
        // called.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }

        return mDatas.size();
    }

    class PactDialogItemHolder extends RecyclerView.ViewHolder {
        TextView contentTx;

        public PactDialogItemHolder(View itemView) {
            super(itemView);

            contentTx = itemView.findViewById(R.id.pactItem_contentTx);
        }
    }
}
