/*
 * Binds MyServiceCommentBean records to item_my_comment rows. convert fills the author name (or an
 * anonymous label), the comment text, tags, rating, time, praise count and service details. It
 * sets the like icon and color from the star flag and loads the avatar. It then rebuilds a
 * FlowLayout of image thumbnails three to a row, and each thumbnail opens the photo viewer at its
 * index. convertPayloads runs for partial updates and redraws only the praise count and like icon,
 * so the avatar and thumbnails are not reloaded.
 */
package com.evlador.user.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlador.user.R;
import com.evlador.user.model.MyServiceCommentBean;
import com.evlador.user.utils.CommonUtils;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.utils.ScreenUtils;
import com.evlador.user.view.CustomRoundImageView;
import com.evlador.user.view.FlowLayout.FlowLayout;

import java.util.List;

public class MyCommentAdapter extends BaseQuickAdapter<MyServiceCommentBean, BaseViewHolder> {
    public MyCommentAdapter() {
        super(R.layout.item_my_comment);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MyServiceCommentBean item) {

        // Taps on the praise count are reported through the adapter's item-child click listener.
        helper.addOnClickListener(R.id.item_comment_zan_count_tv);

        // Only the value 1 hides the author; any other value shows the nickname.
        if (item.getIs_anonymous() == 1) {
            helper.setText(R.id.item_comment_head_name_tv, "匿名");
        } else {
            helper.setText(R.id.item_comment_head_name_tv, item.getUser_nickname());
        }
        helper.setText(R.id.item_comment_title_tv, item.getContent());
        helper.setText(R.id.item_comment_content_tv, item.getUser_comment_tags());
        helper.setRating(R.id.item_comment_rating_rb, item.getScore());
        helper.setText(R.id.item_comment_creat_tv, item.getCreated_at() + " 发布");
        helper.setText(R.id.item_comment_zan_count_tv, item.getPraise() + "");
        helper.setText(R.id.service_name_tv, item.getService_name());
        helper.setText(R.id.service_address_tv, item.getService_address());

        Drawable drawable;
        // A star flag of 0 gives the outline icon in gray; any other value gives the filled icon
        // in the theme color.
        if (item.getIs_star() == 0) {
            drawable = mContext.getResources().getDrawable(R.mipmap.ic_like_nor);
            helper.setTextColor(R.id.item_comment_zan_count_tv, mContext.getResources().getColor(R.color.gray6));

        } else {
            drawable = mContext.getResources().getDrawable(R.mipmap.ic_like_pre);
            helper.setTextColor(R.id.item_comment_zan_count_tv, mContext.getResources().getColor(R.color.themeColor));
        }
        // setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
        // icon would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView) helper.getView(R.id.item_comment_zan_count_tv)).setCompoundDrawables(drawable, null, null, null);

        Glide.with(mContext).load(item.getUser_avatar())
                .error(R.mipmap.ic_avatar_default)
                .dontAnimate()
                .into((ImageView) helper.getView(R.id.item_comment_head_iv));



        ((FlowLayout) helper.getView(R.id.item_comment_flow_layout)).removeAllViews();
        // The grid was just emptied, so a comment with a null image list ends with no thumbnails,
        // not with leftovers from a recycled row.
        if (item.getImages() == null) {
            return;
        }
        for (int i = 0; i < item.getImages().size(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int pos = i;
            CustomRoundImageView imageView = new CustomRoundImageView(mContext);

            imageView.setImageMode(CustomRoundImageView.MODE_ROUND);//圆角
            imageView.setImageRadius(7);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext).load(item.getImages().get(i)).dontAnimate().into(imageView);

            // Each thumbnail is square, with a side equal to one third of (CommonUtils.getWidth
            // minus 50dp). If that width is 1080px and 50dp is 150px, the side is (1080 - 150) / 3
            // = 310px.
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams((CommonUtils.getWidth(mContext) - ScreenUtils.dp2px(mContext, 50)) / 3, (CommonUtils.getWidth(mContext) - ScreenUtils.dp2px(mContext, 50)) / 3);
            // Margins depend on the column: the first column gets 0 left and 5dp right, the middle
            // 5dp on each side, the last 5dp left and 0 right. That is 20dp of margin per row.
            if (i % 3 == 0) {
                layoutParams.leftMargin = ScreenUtils.dp2px(mContext, 0);
                layoutParams.rightMargin = ScreenUtils.dp2px(mContext, 5);
            } else if (i % 3 == 1) {
                layoutParams.leftMargin = ScreenUtils.dp2px(mContext, 5);
                layoutParams.rightMargin = ScreenUtils.dp2px(mContext, 5);
            } else if (i % 3 == 2) {
                layoutParams.leftMargin = ScreenUtils.dp2px(mContext, 5);
                layoutParams.rightMargin = ScreenUtils.dp2px(mContext, 0);
            }
            imageView.setLayoutParams(layoutParams);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the whole image list and this thumbnail's index, so the viewer starts
                    // at the tapped picture.
                    IntentHelper.gotoPhotoAct(mContext, item.getImages(), pos);
                }
            });
            ((FlowLayout) helper.getView(R.id.item_comment_flow_layout)).addView(imageView);
        }
    }

    @Override
    protected void convertPayloads(@NonNull BaseViewHolder helper, MyServiceCommentBean item, @NonNull List<Object> payloads) {
        super.convertPayloads(helper, item, payloads);
        helper.setText(R.id.item_comment_zan_count_tv, item.getPraise() + "");
        Drawable drawable;
        if (item.getIs_star() == 0) {
            drawable = mContext.getResources().getDrawable(R.mipmap.ic_like_nor);
            helper.setTextColor(R.id.item_comment_zan_count_tv, mContext.getResources().getColor(R.color.gray6));

        } else {
            drawable = mContext.getResources().getDrawable(R.mipmap.ic_like_pre);
            helper.setTextColor(R.id.item_comment_zan_count_tv, mContext.getResources().getColor(R.color.themeColor));
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView) helper.getView(R.id.item_comment_zan_count_tv)).setCompoundDrawables(drawable, null, null, null);
    }
}
