/*
 * Lists stores for single selection, with a checkbox per row plus image, name, distance, address,
 * score, lease count and stock. The selection lives in checkedPosition and in checkedPositions,
 * which the check-change handler keeps to at most one entry; convert reads the map to restore each
 * row's checkbox. The onBind flag is raised while convert sets the checkbox, so the handler that
 * fires does not call notifyDataSetChanged during binding. setCheckListener must be called before
 * rows are bound or clicked, because both handlers call the listener.
 */
package com.evlador.user.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlador.user.R;
import com.evlador.user.model.SelectStoreBean;
import com.evlador.user.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 门店列表Adapter，单选
 */
public class ShopAdapter extends BaseQuickAdapter<SelectStoreBean, BaseViewHolder> {

    /**
     * -1 means no store is chosen; otherwise it holds the adapter position of the checked row.
     */
    private int checkedPosition = -1;
    private Map<Integer, Boolean> checkedPositions = new HashMap<>();
    private CheckStatusListener checkListener;
    private boolean onBind;

    public ShopAdapter() {
        super(R.layout.item_shop);
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }


    @Override
    protected void convert(@NonNull final BaseViewHolder helper, SelectStoreBean item) {
        // The position is captured at bind time, and the handlers below keep using it until the
        // row is bound again.
        final int position = helper.getAdapterPosition();
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row is forwarded to the checkbox so its change handler runs, and
                // then the listener is told again.
                helper.getView(R.id.item_shop_cb).performClick();
                checkListener.check(true);
            }
        });
        helper.setOnCheckedChangeListener(R.id.item_shop_cb, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking clears the map first, so at most one key remains: checking row 3 after
                // row 1 leaves {3=true} with checkedPosition 3. Unchecking removes the key and
                // resets checkedPosition to -1 once the map is empty.
                if (isChecked) {
                    checkedPositions.clear();
                    checkedPositions.put(position, true);
                    checkedPosition = position;
                } else {
                    checkedPositions.remove(position);
                    if (checkedPositions.size() == 0) {
                        checkedPosition = -1;
                    }
                }

                // Outside binding, a full refresh redraws the other rows so that the previously
                // checked box is cleared.
                if (!onBind) {
                    notifyDataSetChanged();
                }
                checkListener.check(true);

            }
        });
        onBind = true;
        if (checkedPositions != null && checkedPositions.containsKey(position)) {
            helper.setChecked(R.id.item_shop_cb, true);
        } else {
            helper.setChecked(R.id.item_shop_cb, false);
        }

        onBind = false;
        Glide.with(mContext).load(item.getImg()).into((ImageView) helper.getView(R.id.item_image_iv));
        helper.setText(R.id.item_name_tv, item.getService_name());
        // Double.valueOf throws for text that is not a number. The parsed distance is formatted by
        // CommonUtils.convertNum and given the suffix "km".
        helper.setText(R.id.item_distance_tv, CommonUtils.convertNum(Double.valueOf(item.getDistance())) + "km");
        helper.setText(R.id.item_address_tv, item.getAddress());
        helper.setText(R.id.item_score_tv, item.getScore());
        helper.setText(R.id.item_lease_count_tv, "租赁" + item.getLease_num());
        helper.setText(R.id.item_sku_tv, "库存" + item.getSku());
    }

    /**
     * Clears only the map. checkedPosition keeps its last value, and rows change only when the
     * adapter is next refreshed.
     */
    public void resetStatus() {
        checkedPositions.clear();
    }

    public void setCheckListener(CheckStatusListener listener) {
        this.checkListener = listener;
    }

    public interface CheckStatusListener {
        void check(Boolean allChecked);
    }
}
