/*
 * Builds one clickable tag view per adapter item and keeps the selected positions in
 * mSelectedView, in step with each view's selected flag. setAdapter, or onChanged after the data
 * changes, rebuilds all tags; onChanged must only run once an adapter is set. Each click first
 * updates the selection through doSelect, then reports to the click listener.
 */
package com.evlador.user.view.FlowLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * 可选中的标签流式布局：点击切换标签的选中状态（View.setSelected），选中数不超过setMaxSelectCount
 */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter mTagAdapter;
    private int mSelectedMax = -1;// -1为不限
    /**
     * Holds child indices, which equal adapter positions because onChanged adds exactly one view
     * per item, in order.
     */
    private final Set<Integer> mSelectedView = new HashSet<>();
    private OnTagClickListener mOnTagClickListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setMaxSelectCount(int count) {
        mSelectedMax = count;
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        onChanged();
    }

    /**
     * 按适配器重新生成全部标签，选中状态回到适配器给出的初始值
     */
    public void onChanged() {
        removeAllViews();
        mSelectedView.clear();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            final int position = i;
            Object item = mTagAdapter.getItem(i);
            View tagView = mTagAdapter.getView(this, i, item);
            if (mTagAdapter.setSelected(i, item)) {
                tagView.setSelected(true);
                mSelectedView.add(i);
            }
            tagView.setOnClickListener(v -> {
                doSelect(v, position);
                // The listener runs after doSelect, so it sees the new selected state; its boolean
                // return value is not used.
                if (mOnTagClickListener != null) mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
            });
            addView(tagView);
        }
    }

    private void doSelect(View tagView, int position) {
        if (tagView.isSelected()) {
            tagView.setSelected(false);
            mSelectedView.remove(position);
        } else if (mSelectedMax == 1 && mSelectedView.size() == 1) {// 单选：换掉原来选中的
            getChildAt(mSelectedView.iterator().next()).setSelected(false);
            mSelectedView.clear();
            tagView.setSelected(true);
            mSelectedView.add(position);
        } else if (mSelectedMax <= 0 || mSelectedView.size() < mSelectedMax) {
            tagView.setSelected(true);
            mSelectedView.add(position);
        }
    }
}
