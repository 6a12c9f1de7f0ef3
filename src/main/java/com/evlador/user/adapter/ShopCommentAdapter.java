/*
 * Binds shop reviews: the author name or an anonymous label, content, tags, rating, creation time,
 * like count with its icon, avatar and a set of photos. convert draws the whole row and registers
 * the like count as a child click target for the host. convertPayloads redraws only the like
 * count, its colour and its icon, so a payload notify can update a like without rebuilding the
 * photos. Photos are added as new image views into a FlowLayout, sized three per line, and each
 * one opens a photo viewer at its own index.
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
import com.evlador.user.model.CommentEntity;
import com.evlador.user.utils.CommonUtils;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.utils.ScreenUtils;
import com.evlador.user.view.CustomRoundImageView;
import com.evlador.user.view.FlowLayout.FlowLayout;

import java.util.List;

public class ShopCommentAdapter extends BaseQuickAdapter<CommentEntity, BaseViewHolder> {

    public ShopCommentAdapter() {
        super(R.layout.item_shop_comment_layout);
    }

    @Override
    protected void convertPayloads(@NonNull BaseViewHolder helper, CommentEntity item, @NonNull List<Object> payloads) {
        super.convertPayloads(helper, item, payloads);
        helper.setText(R.id.item_comment_zan_count_tv, item.getPraise() + "");
        Drawable praiseDrawble;
        // is_star 0 gives the ic_like_nor icon with gray6 text; any other value gives ic_like_pre
        // with themeColor.
        if (item.getIs_star() == 0) {
            praiseDrawble = mContext.getResources().getDrawable(R.mipmap.ic_like_nor);
            helper.setTextColor(R.id.item_comment_zan_count_tv, mContext.getResources().getColor(R.color.gray6));
        } else {
            praiseDrawble = mContext.getResources().getDrawable(R.mipmap.ic_like_pre);
            helper.setTextColor(R.id.item_comment_zan_count_tv, mContext.getResources().getColor(R.color.themeColor));
        }
        // setCompoundDrawables draws a drawable using the bounds already set on it, so the bounds
        // are taken from the drawable's minimum width and height first.
        praiseDrawble.setBounds(0, 0, praiseDrawble.getMinimumWidth(), praiseDrawble.getMinimumHeight());
        ((TextView) helper.getView(R.id.item_comment_zan_count_tv)).setCompoundDrawables(praiseDrawble, null, null, null);

    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CommentEntity item) {
        // Registers the like count as a child click target, so the host's item child click
        // listener receives taps on it.
        helper.addOnClickListener(R.id.item_comment_zan_count_tv);
        // An is_anonymous value of 1 shows a fixed label instead of the nickname; any other value
        // shows user_nickname.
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
        // If the avatar fails to load, the error image shows the default avatar.
        Glide.with(mContext)
                .load(item.getUser_avatar())
                .error(R.mipmap.ic_avatar_default)
                .dontAnimate()
                .into((ImageView) helper.getView(R.id.item_comment_head_iv));
        ((FlowLayout) helper.getView(R.id.item_comment_flow_layout)).removeAllViews();
        // The FlowLayout was emptied just above, because a recycled row would otherwise keep the
        // previous comment's photos and append the new ones after them.
        if (item.getImages() != null) {
            for (int i = 0; i < item.getImages().size(); i++) {
                CustomRoundImageView imageView=new CustomRoundImageView(mContext);
                imageView.setImageMode(CustomRoundImageView.MODE_ROUND);
                imageView.setImageRadius(7);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(mContext)
                        .load(item.getImages().get(i))
                        .dontAnimate()
                        .into(imageView);
                // Each thumbnail is square, with side (CommonUtils.getWidth − 50dp) / 3. For
                // example, if the width is 1080px and 50dp is 150px, the side is (1080 − 150) / 3
                // = 310px.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((CommonUtils.getWidth(mContext) - ScreenUtils.dp2px(mContext, 50)) / 3, (CommonUtils.getWidth(mContext) - ScreenUtils.dp2px(mContext, 50)) / 3);
                // Margins depend on the column within each group of three. The first column gets 0
                // left and 5dp right, the middle gets 5dp on both sides, and the last gets 5dp
                // left and 0 right. For example, i = 4 gives i % 3 == 1, a middle column.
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
                // i is copied into a final local so the anonymous listener can capture it. The
                // click passes the full image list and this index.
                final int imagePos=i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentHelper.gotoPhotoAct(mContext, item.getImages(), imagePos);
                    }
                });
                ((FlowLayout) helper.getView(R.id.item_comment_flow_layout)).addView(imageView);
            }
        }

    }
}
