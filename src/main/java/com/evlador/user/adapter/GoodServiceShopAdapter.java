/*
 * Binds a list of GoodServiceShopEntity records to rows of good_service_shop_item through
 * BaseQuickAdapter, whose convert is called once per visible row. Each row gets a divider that is
 * hidden on the last row, an image view resized to a fixed aspect ratio and filled by Glide, and
 * text, rating and distance fields taken from the entity's strings.
 */
package com.evlador.user.adapter;

import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlador.user.R;
import com.evlador.user.model.GoodServiceShopEntity;
import com.evlador.user.utils.CommonUtils;
import com.evlador.user.utils.ScreenUtils;
import com.evlador.user.view.CustomRoundImageView;

public class GoodServiceShopAdapter extends BaseQuickAdapter<GoodServiceShopEntity, BaseViewHolder> {

    public GoodServiceShopAdapter() {
        super(R.layout.good_service_shop_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, GoodServiceShopEntity item) {
        // setGone(id, false) sets the divider to GONE, so the last row has no trailing line; every
        // other row shows it.
        if (helper.getLayoutPosition() == getData().size() - 1) {
            helper.setGone(R.id.line_v, false);
        } else {
            helper.setGone(R.id.line_v, true);
        }
        CustomRoundImageView customRoundImageView = helper.getView(R.id.good_service_shop_item_image_iv);
        // The image is 100dp wide and 0.87 times as tall: at a density of 3 that is 300px by
        // (int)(300 * 0.87) = 261px.
        customRoundImageView.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.dp2px(mContext, 100f), (int) (ScreenUtils.dp2px(mContext, 100f) * 0.87)));

        Glide.with(mContext).load(item.getImg()).
                placeholder(R.mipmap.ic_shop_default).
                error(R.mipmap.ic_shop_default).dontAnimate().
                into((ImageView) helper.getView(R.id.good_service_shop_item_image_iv));
        helper.setText(R.id.good_service_shop_item_name_tv, item.getService_name());
        helper.setText(R.id.good_service_shop_item_address_tv, item.getAddress());
        helper.setText(R.id.good_service_shop_item_score_tv, item.getScore());
        // The score string is parsed for the rating bar, so a null or non-numeric score throws
        // here instead of showing a rating.
        helper.setRating(R.id.good_service_shop_item_ratingbar_tv, Float.parseFloat(item.getScore()));
        helper.setText(R.id.good_service_shop_item_lease_count_tv, "租赁 " + item.getLease_num());
        // The distance string is parsed as a double before formatting, and the result is suffixed
        // with "km".
        helper.setText(R.id.good_service_shop_item_distance_tv, CommonUtils.convertNum(Double.valueOf(item.getDistance())) + "km");
    }
}
