/*
 * Lists the battery entries from a shop's lease stock, each showing brand and name joined by a
 * space and the stock count as "库存：N组". The lease button is registered as a child click target for
 * the host.
 */
package com.evlador.user.adapter;

import android.support.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlador.user.R;
import com.evlador.user.model.ShopDetailEntity;

public class ShopDetailBatteryAdapter extends BaseQuickAdapter<ShopDetailEntity.LeaseStocksBean.BatteryBean, BaseViewHolder> {
    public ShopDetailBatteryAdapter() {
        super(R.layout.item_battery_lease);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ShopDetailEntity.LeaseStocksBean.BatteryBean item) {
        helper.setText(R.id.battery_name_tv, item.getBrand() + " " + item.getName());
        helper.setText(R.id.battery_sku_tv, "库存：" + item.getSku() + "组");
        helper.addOnClickListener(R.id.hot_lease_item_go_tv);
    }
}
