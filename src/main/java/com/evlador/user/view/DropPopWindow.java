/*
 * Shows a full-width drop-down list of DropItemBean choices over a translucent backdrop. The
 * constructor builds everything at once through initView, and the caller then registers an
 * OnItemClickListener and shows the popup. Picking a row marks it in the adapter, reports the item
 * to the listener and closes the popup. Tapping the gray backdrop closes the popup without
 * reporting a choice.
 */
package com.evlador.user.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evlador.user.R;
import com.evlador.user.adapter.DropPopAdapter;
import com.evlador.user.model.DropItemBean;

import java.util.List;

public class DropPopWindow extends PopupWindow {
    private final List<DropItemBean> mData;
    private final Activity mContext;
    private OnItemClickListener listener;
    private RecyclerView recycleView;

    public DropPopWindow(Activity context, List<DropItemBean> data) {
        super(context);
        this.mContext = context;
        this.mData = data;
        initView();
    }

    private void initView() {
        View parentView = LayoutInflater.from(mContext).inflate(R.layout.drow_popwindow_layout, null);
        //导入布局
        setContentView(parentView);
        //设置宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置可以获取焦点
        this.setFocusable(true);
        //设置弹窗外可点击
        this.setOutsideTouchable(true);
        //设置弹窗背景半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

        recycleView = parentView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recycleView.setLayoutManager(layoutManager);
        final DropPopAdapter adapter = new DropPopAdapter();
        // Tapping the gray backdrop view dismisses the popup without calling the listener.
        View bgView = parentView.findViewById(R.id.gray_bg_v);
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recycleView.setAdapter(adapter);
        adapter.setNewData(mData);
        // The order matters. The adapter's selection state is refreshed first, then the listener
        // runs, then the popup is dismissed. The item is read back from the adapter at the tapped
        // position. A listener must be set before any row is tapped, since it is called without a
        // null check.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                adapter.refreshStatus(position);
                listener.onItemClick((DropItemBean) baseAdapter.getItem(position));
                dismiss();
            }
        });
    }

    private void bgAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = mContext.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        mContext.getWindow().setAttributes(layoutParams);
    }

    /**
     * Receives the tapped bean just before the popup dismisses itself.
     */
    public interface OnItemClickListener {
        void onItemClick(DropItemBean itemBean);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
