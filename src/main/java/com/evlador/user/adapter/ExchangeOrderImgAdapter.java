/*
 * Shows a read-only image grid for an exchange order by reusing ImgSelectAdapter's row binding.
 * The row count is exactly the image count, and each row's delete button is hidden after the
 * parent has bound it.
 */
package com.evlador.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 换电订单的图片列表：同ImgSelectAdapter，只是没有添加格和删除按钮
 */
public class ExchangeOrderImgAdapter extends ImgSelectAdapter {

    public ExchangeOrderImgAdapter(Context context) {
        super(context);
    }

    public void setDatas(List<String> images) {
        // Passes a copy, so later changes to the caller's list do not reach the adapter; null is
        // passed through as null.
        setDatas(images == null ? null : new ArrayList<String>(images));
    }

    @Override
    public int getCount() {
        return getDatas().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((ViewHolder) view.getTag()).deleteImg.setVisibility(View.GONE);
        return view;
    }
}
