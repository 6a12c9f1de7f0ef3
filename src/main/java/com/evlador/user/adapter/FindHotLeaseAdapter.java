/*
 * Binds hot lease battery entries as square image tiles, each with a name line and a model line,
 * and loads each tile's picture with Glide. The tile size is derived from the screen width so that
 * three tiles and their margins fit across the screen.
 */
package com.evlador.user.adapter;

import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlador.user.R;
import com.evlador.user.model.HotLeaseBatteryEntity;
import com.evlador.user.utils.CommonUtils;
import com.evlador.user.utils.ScreenUtils;

public class FindHotLeaseAdapter extends BaseQuickAdapter<HotLeaseBatteryEntity, BaseViewHolder> {

    public FindHotLeaseAdapter() {
        super(R.layout.find_hot_lease_item_layout);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, HotLeaseBatteryEntity item) {
        helper.setText(R.id.find_hot_lease_item_name_tv, item.getAdd_text());
        helper.setText(R.id.find_hot_lease_item_model_tv, item.getName());


        // Screen width minus 50dp, split three ways with integer division; for example at 1080px
        // wide, if dp2px turns 50dp into 150px, each side is (1080 - 150) / 3 = 310px.
        int item_width = (CommonUtils.getWidth(mContext) - ScreenUtils.dp2px(mContext, 50))
                / 3;

        // Width and height are both item_width, so the tile is square.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                item_width,
                item_width
        );
        // 5dp on each side of every tile adds up to 30dp across three tiles, which stays within
        // the 50dp taken off above.
        layoutParams.leftMargin = ScreenUtils.dp2px(mContext,5);
        layoutParams.rightMargin = ScreenUtils.dp2px(mContext,5);

        helper.getView(R.id.find_hot_lease_item_image_ll).setLayoutParams(layoutParams);

        // centerCrop fills the square without distortion, and dontAnimate skips Glide's transition
        // when rows rebind.
        Glide.with(mContext).load(item.getImage())
                .centerCrop()
                .dontAnimate()
                .into((ImageView) helper.getView(R.id.find_hot_lease_item_iv));
    }
}
