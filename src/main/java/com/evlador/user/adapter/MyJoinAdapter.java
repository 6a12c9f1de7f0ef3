/*
 * Binds MyCommentBean records to item_my_join rows: content, title, time and like count as text,
 * plus a picture loaded by Glide without animation. No placeholder, error image or click handling
 * is set.
 */
package com.evlador.user.adapter;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlador.user.R;
import com.evlador.user.model.MyCommentBean;

public class MyJoinAdapter extends BaseQuickAdapter<MyCommentBean, BaseViewHolder> {
    public MyJoinAdapter() {
        super(R.layout.item_my_join);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MyCommentBean item) {
        helper.setText(R.id.item_my_comment_tv, item.getContent());
        helper.setText(R.id.item_comment_title_tv, item.getTitle());
        helper.setText(R.id.item_time_tv, item.getCreated_at());
        // Appending "" turns the count into a string, so it is shown as text.
        helper.setText(R.id.item_zan_count_tv, item.getFabulous() + "");

        Glide.with(mContext).load(item.getPicture()).dontAnimate().into((ImageView) helper.getView(R.id.item_image_iv));

    }
}
