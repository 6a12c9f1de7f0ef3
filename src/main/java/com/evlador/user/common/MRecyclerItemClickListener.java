package com.evlador.user.common;

import android.view.View;

/**
 * 说明：RecyclerView 的点击监听
 */

public interface MRecyclerItemClickListener {

    /**
     * 点击回调
     *
     * @param parentPosition 组元素位置
     * @param childPosition  子元素位置
     * @param item           某一个组/子元素所在的View
     */
    void onItemClick(int parentPosition, int childPosition, View... item);
}
