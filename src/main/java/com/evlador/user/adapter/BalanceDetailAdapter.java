/*
 * Binds BalanceDetailBean entries to item_balance_detail rows, showing the source text and the
 * creation time exactly as they arrive.
 */
package com.evlador.user.adapter;

import android.support.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlador.user.R;
import com.evlador.user.model.BalanceDetailBean;

public class BalanceDetailAdapter extends BaseQuickAdapter<BalanceDetailBean, BaseViewHolder> {

    public BalanceDetailAdapter() {
        super(R.layout.item_balance_detail);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, BalanceDetailBean item) {
        helper.setText(R.id.balance_type_tv, item.getSource_text());
        helper.setText(R.id.balance_time_tv, item.getCreated_at());
        // type_tips and amount are joined with no separator, so a tips value of "+" and an amount
        // of "20.00" show as "+20.00".
        helper.setText(R.id.balance_money_tv, item.getType_tips()+item.getAmount());
    }


}
