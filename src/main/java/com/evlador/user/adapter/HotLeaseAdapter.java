/*
 * Binds HotLeaseBatteryEntity records to hot_lease_item_layout rows. Each row shows the extra text
 * joined to the name, a center-cropped Glide image with a default picture, and a yen-prefixed
 * price. The row's go button is registered as a child-click view for the adapter's listener.
 */
package com.evlador.user.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlador.user.R;
import com.evlador.user.model.HotLeaseBatteryEntity;

public class HotLeaseAdapter extends BaseQuickAdapter<HotLeaseBatteryEntity, BaseViewHolder> {


    public HotLeaseAdapter(){
        super(R.layout.hot_lease_item_layout);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, HotLeaseBatteryEntity item) {
        // The two strings are joined directly, with no separator.
        helper.setText(R.id.hot_lease_item_battery_name_tv,item.getAdd_text()+item.getName());
        Glide.with(mContext).load(item.getImage()).
                placeholder(R.mipmap.ic_hot_lease_default).
                error(R.mipmap.ic_hot_lease_default).
                centerCrop().dontAnimate().
                into((ImageView) helper.getView(R.id.hot_lease_item_battery_iv));
        // A null or empty price shows "¥--" in place of a number.
        helper.setText(R.id.hot_lease_item_price_tv,"¥"+ (TextUtils.isEmpty(item.getPrice())?"--":item.getPrice()));
        // Taps on the go view are sent to the adapter's item-child click listener, not handled
        // here.
        helper.addOnClickListener(R.id.hot_lease_item_go_tv);
    }
}
