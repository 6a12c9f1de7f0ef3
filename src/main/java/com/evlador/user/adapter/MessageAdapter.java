/*
 * Binds MessageBean records to item_message_layout rows. A top label appears only when isShowTop
 * is true. An unread red marker is hidden when the status is 1 and shown for any other status.
 * Title, time and content are set as text.
 */
package com.evlador.user.adapter;

import android.support.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlador.user.R;
import com.evlador.user.model.MessageBean;

public class MessageAdapter extends BaseQuickAdapter<MessageBean, BaseViewHolder> {
    public MessageAdapter(){
        super(R.layout.item_message_layout);
    }
    @Override
    protected void convert(@NonNull BaseViewHolder helper, MessageBean item) {
        if (item.isShowTop()){
            // setGone toggles between VISIBLE and GONE, so a hidden top label takes no space.
            helper.setGone(R.id.item_message_top_tv,true);

        }else {
            helper.setGone(R.id.item_message_top_tv,false);


        }
        if (item.getStatus()==1){
            // setVisible toggles between VISIBLE and INVISIBLE, so the red marker keeps its space
            // when hidden and the row layout does not shift.
            helper.setVisible(R.id.item_message_red_tv,false);

        }else {
            helper.setVisible(R.id.item_message_red_tv,true);

        }
        helper.setText(R.id.item_message_title_tv,item.getTitle());
        helper.setText(R.id.item_message_time_tv,item.getCreated_at());
        helper.setText(R.id.item_message_content_tv,item.getContent());
    }
}
