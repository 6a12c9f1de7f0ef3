/*
 * Lists scanned battery entries, one item_scan_battery row each, showing the brand text, type text
 * and name. It relies on BaseRecycleView for the inflater and the click listener, so the
 * constructor must run before any row is created. setDatas replaces the list and redraws it, and a
 * null list counts as empty. Only the delete icon reacts to taps: it reports the row's position
 * with code 10 and leaves removal to the listener.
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
import com.evlador.user.model.ScanEntity;

import java.util.ArrayList;
import java.util.List;

public class BatteryScanAdapter extends BaseRecycleView {
    private List<ScanEntity> mDatas;

    public BatteryScanAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Holds the caller's list itself, so after the listener removes an entry it must notify the
     * adapter for the row to go away.
     */
    public void setDatas(List<ScanEntity> list) {
        mDatas = list;
        notifyDataSetChanged();
    }

    public List<ScanEntity> getDatas() {
        if (mDatas == null) mDatas = new ArrayList<>();
        return mDatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BatteryScanHolder(mInflater.inflate(R.layout.item_scan_battery, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BatteryScanHolder) {
            BatteryScanHolder batteryScanHolder = (BatteryScanHolder) holder;
            // The position maps straight to mDatas, because no header row comes before the
            // entries.
            ScanEntity scanEntity = mDatas.get(position);
            batteryScanHolder.brandsTx.setText(scanEntity.getBrand_text());
            batteryScanHolder.typeTx.setText(scanEntity.getType_text());
            batteryScanHolder.modelTx.setText(scanEntity.getName());
        }
    }

    @Override
    public int getItemCount() {
        // Replacing null with an empty list means the view sees 0 rows until setDatas is called.
        if (mDatas == null) mDatas = new ArrayList<>();
        return mDatas.size();
    }

    class BatteryScanHolder extends RecyclerView.ViewHolder {
        private TextView brandsTx, typeTx, modelTx;
        private ImageView deleteImg;

        public BatteryScanHolder(View itemView) {
            super(itemView);
            brandsTx = itemView.findViewById(R.id.scanBatteryItem_brandsTx);
            typeTx = itemView.findViewById(R.id.scanBatteryItem_typeTx);
            modelTx = itemView.findViewById(R.id.scanBatteryItem_modelTx);
            deleteImg = itemView.findViewById(R.id.scanBatteryItem_deleteImg);
            deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read at tap time, so after earlier rows are removed it
                    // still gives this row's current index.
                    if (mClickListener != null)
                        mClickListener.onItemClick(getLayoutPosition(), 10);
                }
            });
        }
    }
}
