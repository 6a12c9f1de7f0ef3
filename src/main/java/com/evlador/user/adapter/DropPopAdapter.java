/*
 * Shows drop-down entries by name through BaseQuickAdapter, coloring each entry whose is_select
 * flag is set in the theme color and the rest in the normal text color. refreshStatus enforces
 * single selection over the adapter's own data list.
 */
package com.evlador.user.adapter;

import android.support.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlador.user.R;
import com.evlador.user.model.DropItemBean;

public class DropPopAdapter extends BaseQuickAdapter<DropItemBean, BaseViewHolder> {

    public DropPopAdapter() {
        super(R.layout.item_drow_pop);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, DropItemBean item) {
        helper.setText(R.id.item_all, item.getName());

        if (item.isIs_select()){
            helper.setTextColor(R.id.item_all, mContext.getResources().getColor(R.color.themeColor));
        }else{
            helper.setTextColor(R.id.item_all, mContext.getResources().getColor(R.color.textColor01));
        }

    }

    /**
     * Sets the flag on the entry at pos, clears it on every other entry and redraws all rows; for
     * example pos 2 in a list of 4 leaves only the third entry selected, and a pos outside 0 to
     * size-1 clears every entry.
     */
    public void refreshStatus(int pos){
        for(int i = 0; i < getData().size(); i++){
            if(i == pos){
                getData().get(i).setIs_select(true);
            }else{
                getData().get(i).setIs_select(false);
            }
        }
        notifyDataSetChanged();
    }
}
