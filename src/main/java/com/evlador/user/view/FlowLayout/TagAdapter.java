/*
 * Supplies TagFlowLayout with the tag count, the items, one view per item and each tag's starting
 * selection; a null list counts as zero items.
 */
package com.evlador.user.view.FlowLayout;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout的数据适配器：每个数据项生成一个标签View
 */
public abstract class TagAdapter<T> {
    private List<T> mTagDatas;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * 标签初始是否选中，默认不选中
     */
    public boolean setSelected(int position, T t) {
        return false;
    }
}
