/*
 * Shows PayTypeEntity rows in a RecyclerView, each with a name and an icon loaded through Glide,
 * and passes taps to a MRecyclerItemClickListener. Callers supply the list with setDatas, which
 * redraws every row. getItemCount and getDatas replace a null list with an empty one, so the view
 * can be drawn before any data arrives. A click listener must be set before any row is tapped,
 * because each holder calls it directly.
 */
package com.evlador.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evlador.user.R;
import com.evlador.user.common.MRecyclerItemClickListener;
import com.evlador.user.model.PayTypeEntity;

import java.util.ArrayList;
import java.util.List;

public class PaymentChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private List<PayTypeEntity> mDatas;
    private MRecyclerItemClickListener mItemClickListener;
    private Context context;

    public PaymentChooseAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list reference itself, so later changes the caller makes appear at the
     * next bind; notifyDataSetChanged rebinds every visible row.
     */
    public void setDatas(List<PayTypeEntity> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    /**
     * Never returns null: a missing list is replaced by a new empty list that the adapter then
     * holds.
     */
    public List<PayTypeEntity> getDatas() {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        return mDatas;
    }

    public void setMItemClickListener(MRecyclerItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PayTypeItemHolder(mInflater.inflate(R.layout.item_dialog_paytype, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PayTypeItemHolder itemHolder = (PayTypeItemHolder) holder;
        // mDatas is non-null here because getItemCount has already replaced a null list, and with
        // zero items no bind takes place.
        PayTypeEntity entity = mDatas.get(position);
        itemHolder.nameTx.setText(entity.getName());

        // The placeholder shows the loading image while the icon loads, and dontAnimate turns off
        // the cross-fade.
        Glide.with(context)
                .load(mDatas.get(position).getIcon())
                .dontAnimate()
                .placeholder(R.mipmap.ic_loading)
                .into(itemHolder.imgView);
    }

    @Override
    public int getItemCount() {
        // This is the same null guard as getDatas, so the RecyclerView sees 0 rows until setDatas
        // is called.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }

        return mDatas.size();
    }

    class PayTypeItemHolder extends RecyclerView.ViewHolder {
        ImageView imgView;
        TextView nameTx;

        public PayTypeItemHolder(View itemView) {
            super(itemView);
            imgView = itemView.findViewById(R.id.payTypeItem_imgView);
            nameTx = itemView.findViewById(R.id.payTypeItem_nameTx);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the row's index as currently laid out. The second
                    // argument is always 10 for this adapter.
                    mItemClickListener.onItemClick(getLayoutPosition(), 10);
                }
            });
        }
    }
}
