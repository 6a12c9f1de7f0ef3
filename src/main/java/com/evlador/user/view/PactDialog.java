/*
 * Shows a bottom sheet with a list of strings in a fixed-height RecyclerView, a close icon, a
 * tappable pact text and a confirm button. onCreateView inflates and keeps rootView, which
 * initView reads when initDialogLogic runs, to wire the views and fill the adapter from pactList.
 * setData swaps the list later by posting a message, so the adapter refresh runs on the handler's
 * thread. All three taps are forwarded to ClickListenerInterface, which must be set before they
 * can happen.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavex.library.witget.dialog.BaseBottomDialog;
import com.evlador.user.R;
import com.evlador.user.adapter.PactDialogAdapter;
import com.evlador.user.utils.ScreenUtils;

import java.util.List;

/**
 * 协议弹窗
 */

public class PactDialog extends BaseBottomDialog implements View.OnClickListener {

    private List<String> pactList;
    private Context context;

    private ImageView closeImg;
    private TextView pactText;
    private Button commitButton;

    private View rootView;
    private RecyclerView mRecyclerView;
    private PactDialogAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private ClickListenerInterface clickListenerInterface;

    /**
     * Runs on the thread that created the dialog. Message 1 pushes the current pactList into the
     * adapter and redraws it. Exceptions are dropped, so a setData call made before initView
     * creates the adapter stores the list without showing it; initView reads the stored list
     * later.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        mAdapter.setDatas(pactList);
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public interface ClickListenerInterface {
        void doPact();

        void doConfirm();

        void doClose();
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * context must be an Activity, because initView casts it to read the screen width.
     */
    public PactDialog(Context context, List<String> pactList) {
        super(context);
        this.context = context;
        this.pactList = pactList;
    }

    @Override
    public void initDialogLogic() {
        initView();
    }

    /**
     * initView reads rootView, so this must run before initDialogLogic.
     */
    @Override
    protected View onCreateView() {
        rootView = View.inflate(context, R.layout.dialog_pact, null);
        return rootView;
    }

    /**
     * Stores the list and posts message 1, so it can be called from any thread.
     */
    public void setData(List<String> pactList){
        this.pactList = pactList;
        mHandler.sendEmptyMessage(1);
    }

    private void initView() {
        closeImg = rootView.findViewById(R.id.pactDialog_closeButton);
        pactText = rootView.findViewById(R.id.pactDialog_pactText);
        commitButton = rootView.findViewById(R.id.pactDialog_sureButton);
        mRecyclerView = rootView.findViewById(R.id.pactDialog_recyclerView);
        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        // The list height is 0.518 of the screen width, e.g. 1080 px gives 559 px, so long lists
        // scroll inside a fixed box.
        params.height = (int) (ScreenUtils.getScreenWidth((Activity) context) * 0.518);
        mAdapter = new PactDialogAdapter(context);
        mAdapter.setDatas(pactList);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        closeImg.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        pactText.setOnClickListener(this);
    }

    /**
     * No branch dismisses the dialog; closing and confirming are left to the listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pactDialog_closeButton:
                clickListenerInterface.doClose();
                break;

            case R.id.pactDialog_pactText:
                clickListenerInterface.doPact();
                break;

            case R.id.pactDialog_sureButton:
                clickListenerInterface.doConfirm();
                break;
        }
    }
}
