/*
 * Bottom sheet that lists DialogEntity options, with a title and a close button. Tapping an option
 * reports its position, its entity and the caller's statusMode to a listener without closing the
 * sheet. The list and the mode come from the constructor and can be replaced later through
 * setData, which updates the adapter through a Handler message. statusMode is not interpreted
 * here; it is only passed back, so one dialog can serve several different choices.
 */
package com.evlador.user.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdavex.library.witget.dialog.BaseBottomDialog;
import com.evlador.user.R;
import com.evlador.user.adapter.DialogChooseAdapter;
import com.evlador.user.common.MRecyclerItemClickListener;
import com.evlador.user.model.DialogEntity;
import com.evlador.user.utils.ScreenUtils;

import java.util.List;

public class ChooseDialog extends BaseBottomDialog implements View.OnClickListener, MRecyclerItemClickListener {
    private Context context;
    private TextView titelText, colseButton;
    private RecyclerView mRecyclerView;
    private DialogChooseAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private View rootView;
    private List<DialogEntity> entityList;
    /**
     * Opaque to this class and only echoed back in each click callback.
     */
    private int statusMode;
    private OnClickSelectListener listener;

    public ChooseDialog(Context context, List<DialogEntity> entityList, int statusMode) {
        super(context);
        this.context = context;
        this.entityList = entityList;
        this.statusMode = statusMode;
    }

    @Override
    public void initDialogLogic() {
        initView();
    }

    @Override
    protected View onCreateView() {
        rootView = View.inflate(context, R.layout.dialog_choose, null);
        return rootView;
    }

    /**
     * Stores the new list and mode right away, then defers the adapter update to mHandler.
     */
    public void setData(List<DialogEntity> entityList, int statusMode) {
        this.entityList = entityList;
        this.statusMode = statusMode;
        mHandler.sendEmptyMessage(1);
    }

    private void initView() {
        titelText = rootView.findViewById(R.id.chooseDialog_titleTx);
        colseButton = rootView.findViewById(R.id.chooseDialog_closeButton);
        mRecyclerView = rootView.findViewById(R.id.chooseDialog_recyclerView);
        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        // The list height is 51.8% of the screen width, e.g. 559 px on a 1080 px screen. The
        // context must be an Activity, or this cast throws.
        params.height = (int) (ScreenUtils.getScreenWidth((Activity) context) * 0.518);
        mAdapter = new DialogChooseAdapter(context);
        mAdapter.setMItemClickListener(this);
        mAdapter.setDatas(entityList);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        colseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chooseDialog_closeButton:
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(int position, int type, View... views) {
        // Type 10 is the adapter's item tap. The position indexes the adapter's current data,
        // which may already come from setData.
        if (null != listener && type == 10)
            listener.onClick(position, mAdapter.getDatas().get(position), statusMode);
    }

    public void setOnSelectListener(OnClickSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Created during construction, so it is bound to the Looper of the thread that built the
     * dialog, and setData's updates run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // If setData runs before initView, mAdapter is still null and the exception is
                    // swallowed. initView later reads the stored entityList, so the new list still
                    // appears.
                    try {
                        mAdapter.setDatas(entityList);
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    public interface OnClickSelectListener {
        void onClick(int postion, DialogEntity entity, int statusMode);
    }

}
