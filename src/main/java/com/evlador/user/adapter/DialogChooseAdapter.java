/*
 * Lists the choices of a dialog, drawing each entry's name and marking selected entries with the
 * theme color and a check image. Selection is kept on the entities themselves and the adapter only
 * reads isSelected, so callers change the flags and then call setDatas or a notify method to
 * redraw. Taps go to the listener set through setMItemClickListener, with the row position and
 * code 10.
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
import com.evlador.user.model.DialogEntity;

import java.util.ArrayList;
import java.util.List;

public class DialogChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until set; getDatas and getItemCount both replace null with an empty list.
     */
    private List<DialogEntity> mDatas;

    private MRecyclerItemClickListener mItemClickListener;

    /**
     * Used only to resolve color resources while binding rows.
     */
    private Context context;
    private LayoutInflater mInflater;

    public DialogChooseAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setDatas(List<DialogEntity> datas) {
        this.mDatas = datas;
        this.notifyDataSetChanged();
    }

    public List<DialogEntity> getDatas() {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        return mDatas;
    }

    /**
     * Must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    public void setMItemClickListener(MRecyclerItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChooseItemHolder(mInflater.inflate(R.layout.item_dialog_choose, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChooseItemHolder itemHolder = (ChooseItemHolder) holder;
        DialogEntity dialogEntity = mDatas.get(position);
        itemHolder.nameTx.setText(dialogEntity.getName());
        // Each entry with its flag set is highlighted, so several rows can look selected at once
        // if several flags are true.
        if (dialogEntity.isSelected()) {
            itemHolder.nameTx.setTextColor(context.getResources().getColor(R.color.themeColor));
            itemHolder.selectedImg.setVisibility(View.VISIBLE);
        } else {
            itemHolder.nameTx.setTextColor(context.getResources().getColor(R.color.textColor01));
            // INVISIBLE rather than GONE keeps the image's space in the layout, so the row keeps
            // its shape when selection changes.
            itemHolder.selectedImg.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // An empty or null list gives 0 rows; unlike the coupon list, no placeholder row is added.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        return mDatas.size();
    }


    class ChooseItemHolder extends RecyclerView.ViewHolder {

        TextView nameTx;
        ImageView selectedImg;

        public ChooseItemHolder(View itemView) {
            super(itemView);

            nameTx = itemView.findViewById(R.id.chooseDialogItem_nameTx);
            selectedImg = itemView.findViewById(R.id.chooseDialogItem_selectedImg);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the row's current index together with this adapter's fixed code 10.
                    mItemClickListener.onItemClick(getLayoutPosition(), 10);
                }
            });
        }
    }

}
