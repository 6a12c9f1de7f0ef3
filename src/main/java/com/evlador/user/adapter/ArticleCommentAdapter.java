/*
 * Fills comment rows with the author's name, the comment text, the posting time, a like count, a
 * like icon and an avatar loaded by Glide. convert does the full bind. convertPayloads is the
 * partial path, which redraws only the like count and its icon, so a like change can refresh that
 * view without reloading the avatar. Both paths repeat the same is_star rule, so a change to one
 * must be made to the other.
 */
package com.evlador.user.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlador.user.R;
import com.evlador.user.model.ArticleCommentBean;

import java.util.List;

public class ArticleCommentAdapter extends BaseQuickAdapter<ArticleCommentBean, BaseViewHolder> {

    public ArticleCommentAdapter() {
        super(R.layout.item_article_comment_layout);
    }

    @Override
    protected void convertPayloads(@NonNull BaseViewHolder helper, ArticleCommentBean item,  @NonNull List<Object> payloads) {
        super.convertPayloads(helper, item, payloads);
        helper.setText(R.id.item_article_comment_zan_tv, item.getFabulous()+"");
        Drawable drawableRight;
        // An is_star of 0 gives grey text with the ic_like_nor icon; any other value, such as 1,
        // gives the theme colour with ic_like_pre.
        if (item.getIs_star()==0) {
            drawableRight = mContext.getResources().getDrawable(R.mipmap.ic_like_nor);
            helper.setTextColor(R.id.item_article_comment_zan_tv, mContext.getResources().getColor(R.color.gray6));
        } else {
            drawableRight = mContext.getResources().getDrawable(R.mipmap.ic_like_pre);
            helper.setTextColor(R.id.item_article_comment_zan_tv, mContext.getResources().getColor(R.color.themeColor));
        }
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are first set
        // to its own minimum size.
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        ((TextView)helper.getView(R.id.item_article_comment_zan_tv)).setCompoundDrawables(drawableRight,null,null,null);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ArticleCommentBean item) {
        // Registers the like count with BaseQuickAdapter's child-click handling, so taps on it
        // reach the item-child listener instead of the row click.
        helper.addOnClickListener(R.id.item_article_comment_zan_tv);
        helper.setText(R.id.item_comment_head_name_tv, item.getUsername());
        helper.setText(R.id.comment_content_tv, item.getContent());
        // The server's time string is shown as given, followed by a space and the word for
        // "published".
        helper.setText(R.id.item_publish_time_tv, item.getCreated_at()+" 发布");
        helper.setText(R.id.item_article_comment_zan_tv, item.getFabulous()+"");
        Drawable drawableRight;
        if (item.getIs_star()==0) {
            drawableRight = mContext.getResources().getDrawable(R.mipmap.ic_like_nor);
            helper.setTextColor(R.id.item_article_comment_zan_tv, mContext.getResources().getColor(R.color.gray6));
        } else {
            drawableRight = mContext.getResources().getDrawable(R.mipmap.ic_like_pre);
            helper.setTextColor(R.id.item_article_comment_zan_tv, mContext.getResources().getColor(R.color.themeColor));
        }
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        ((TextView)helper.getView(R.id.item_article_comment_zan_tv)).setCompoundDrawables(drawableRight,null,null,null);
        // If the avatar fails to load, the default avatar is shown instead; dontAnimate skips
        // Glide's fade-in.
        Glide.with(mContext)
                .load(item.getHead_image())
                .error(R.mipmap.ic_avatar_default)
                .dontAnimate()
                .into((ImageView) helper.getView(R.id.item_comment_head_iv));
    }


}
