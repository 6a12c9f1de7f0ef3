/*
 * Binds article entries into feed rows showing title, publish time, view count, comment count and
 * a like counter, plus a strip of up to three rounded pictures. convert does the full bind and
 * registers the like counter for BaseQuickAdapter child clicks. convertPayloads handles partial
 * updates and redraws only the like count, color and icon, so a like change can refresh a row
 * without rebuilding its pictures. The picture strip is emptied and rebuilt on every full bind
 * because rows are recycled.
 */
package com.evlador.user.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlador.user.R;
import com.evlador.user.model.ArticeEntity;
import com.evlador.user.utils.CommonUtils;
import com.evlador.user.utils.ScreenUtils;
import com.evlador.user.view.CustomRoundImageView;

import java.util.List;

public class GoodReadAdapter extends BaseQuickAdapter<ArticeEntity, BaseViewHolder> {

    public GoodReadAdapter() {
        super(R.layout.item_good_read_layout);
    }

    @Override
    protected void convertPayloads(@NonNull BaseViewHolder helper, ArticeEntity item, @NonNull List<Object> payloads) {
        // The payload contents are not read, so any payload gives this same like-only refresh,
        // repeating the like block from convert.
        super.convertPayloads(helper, item, payloads);
        helper.setText(R.id.item_good_read_zan_count_tv, item.getStar() + "");

        Drawable drawable;

        // is_star 0 gives the normal icon with gray text; any other value gives the ic_like_pre
        // icon with the theme color.
        if (item.getIs_star() == 0) {
            drawable = mContext.getResources().getDrawable(R.mipmap.ic_like_nor);
            helper.setTextColor(R.id.item_good_read_zan_count_tv, mContext.getResources().getColor(R.color.gray6));
        } else {
            drawable = mContext.getResources().getDrawable(R.mipmap.ic_like_pre);
            helper.setTextColor(R.id.item_good_read_zan_count_tv, mContext.getResources().getColor(R.color.themeColor));
        }

        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
        // first set to the drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        ((TextView) helper.getView(R.id.item_good_read_zan_count_tv)).setCompoundDrawables(drawable, null, null, null);

    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ArticeEntity item) {

        // Lets taps on the like counter reach BaseQuickAdapter's child-click listener separately
        // from the row click.
        helper.addOnClickListener(R.id.item_good_read_zan_count_tv);

        helper.setText(R.id.item_good_read_title_tv, item.getTitle());
        helper.setText(R.id.item_good_read_create_tv, item.getCreated_at() + " 发布");
        helper.setText(R.id.item_good_read_count_tv, item.getViews() + " 阅读");
        // Concatenating an empty string turns the count into text, so setText receives a string
        // rather than a bare number.
        helper.setText(R.id.item_good_read_comment_count_tv, item.getArticle_comments_count() + "");

        helper.setText(R.id.item_good_read_zan_count_tv, item.getStar() + "");

        Drawable drawable;

        if (item.getIs_star() == 0) {
            drawable = mContext.getResources().getDrawable(R.mipmap.ic_like_nor);
            helper.setTextColor(R.id.item_good_read_zan_count_tv, mContext.getResources().getColor(R.color.gray6));
        } else {
            drawable = mContext.getResources().getDrawable(R.mipmap.ic_like_pre);
            helper.setTextColor(R.id.item_good_read_zan_count_tv, mContext.getResources().getColor(R.color.themeColor));
        }

        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        ((TextView) helper.getView(R.id.item_good_read_zan_count_tv)).setCompoundDrawables(drawable, null, null, null);


        ((LinearLayout) helper.getView(R.id.item_good_read_image_one_ll)).removeAllViewsInLayout();

        // The strip has just been emptied of views that a recycled row may still hold, so each
        // branch adds new image views; a null or empty picture list leaves the strip empty.
        if (item.getPictures() != null && item.getPictures().size() == 1) {

            // With one picture, a single view of width 0 and weight 1 takes the strip width less
            // its 15dp side margins, at 133dp tall.
            CustomRoundImageView imageView = new CustomRoundImageView(mContext);
            imageView.setImageMode(CustomRoundImageView.MODE_ROUND);
            imageView.setImageRadius(7);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Every full bind creates new image views and loads them through Glide without its
            // transition.
            Glide.with(mContext).load(item.getPictures().get(0))
                    .dontAnimate()
                    .into(imageView);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ScreenUtils.dp2px(mContext, 133),
                    1);
            params.leftMargin = ScreenUtils.dp2px(mContext, 15);
            params.rightMargin = ScreenUtils.dp2px(mContext, 15);

            imageView.setLayoutParams(params);
            ((LinearLayout) helper.getView(R.id.item_good_read_image_one_ll)).addView(imageView);

        } else if (item.getPictures() != null && item.getPictures().size() == 2) {

            // Two pictures split the strip equally by weight 1 each at 120dp tall, with 15dp outer
            // margins and 2dp inner margins that leave a 4dp gap between them.
            for (int i = 0; i < 2; i++) {
                CustomRoundImageView imageView = new CustomRoundImageView(mContext);
                imageView.setImageMode(CustomRoundImageView.MODE_ROUND);
                imageView.setImageRadius(7);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                Glide.with(mContext).load(item.getPictures().get(i))
                        .dontAnimate()
                        .into(imageView);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        ScreenUtils.dp2px(mContext, 120),
                        1);

                if (i == 0) {
                    params.leftMargin = ScreenUtils.dp2px(mContext, 15);
                    params.rightMargin = ScreenUtils.dp2px(mContext, 2);
                } else if (i == 1) {
                    params.leftMargin = ScreenUtils.dp2px(mContext, 2);
                    params.rightMargin = ScreenUtils.dp2px(mContext, 15);
                }

                imageView.setLayoutParams(params);
                ((LinearLayout) helper.getView(R.id.item_good_read_image_one_ll)).addView(imageView);
            }


        } else if (item.getPictures() != null && item.getPictures().size() > 2) {

            // Three or more pictures show only the first three, each as a fixed square instead of
            // a weighted share.
            for (int i = 0; i < 3; i++) {
                CustomRoundImageView imageView = new CustomRoundImageView(mContext);
                imageView.setImageMode(CustomRoundImageView.MODE_ROUND);
                imageView.setImageRadius(7);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                Glide.with(mContext).load(item.getPictures().get(i))
                        .dontAnimate()
                        .into(imageView);

                // The side is (screen width - 38dp) / 3, where 38dp is the sum of the six margins
                // below (15+2+2+2+2+15); for example at 1080px wide and 3x density, (1080 - 114) /
                // 3 = 322px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((CommonUtils.getWidth(mContext) - ScreenUtils.dp2px(mContext, 38)) / 3,
                        (CommonUtils.getWidth(mContext) - ScreenUtils.dp2px(mContext, 38)) / 3);

                // The outer pictures get 15dp on their screen-edge side and every inner gap is 2dp
                // + 2dp, matching the 38dp subtracted above.
                if (i == 0) {
                    params.leftMargin = ScreenUtils.dp2px(mContext, 15);
                    params.rightMargin = ScreenUtils.dp2px(mContext, 2);
                } else if (i == 1) {
                    params.leftMargin = ScreenUtils.dp2px(mContext, 2);
                    params.rightMargin = ScreenUtils.dp2px(mContext, 2);
                } else if (i == 2) {
                    params.leftMargin = ScreenUtils.dp2px(mContext, 2);
                    params.rightMargin = ScreenUtils.dp2px(mContext, 15);
                }

                imageView.setLayoutParams(params);
                ((LinearLayout) helper.getView(R.id.item_good_read_image_one_ll)).addView(imageView);
            }


        }


    }
}
