/*
 * Shows a bottom sheet with an amount and a list of payment types to pick from. onCreateView
 * inflates and keeps rootView, and initDialogLogic then binds the amount, the adapter and the
 * close icon. setData replaces the entities, amount, statusMode and payment_no, then posts a
 * message so the view update runs on the handler's thread. A row tap is forwarded together with
 * the stored statusMode and payment_no. The caller therefore gets back the values it passed in
 * alongside the chosen PayTypeEntity.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavex.library.witget.dialog.BaseBottomDialog;
import com.evlador.user.R;
import com.evlador.user.adapter.PaymentChooseAdapter;
import com.evlador.user.common.MRecyclerItemClickListener;
import com.evlador.user.model.PayTypeEntity;
import com.evlador.user.utils.ScreenUtils;

import java.util.List;

/**
 * 在线支付 显示
 */

public class PayChooseDialog extends BaseBottomDialog implements View.OnClickListener, MRecyclerItemClickListener {

    private Context context;
    private List<PayTypeEntity> entityList;
    /**
     * statusMode and payment_no are never displayed; they are only handed back through
     * OnClickSelectListener.
     */
    private int statusMode;
    private String amount;

    private ImageView closeImg;
    private TextView amountText;

    private View rootView;
    private RecyclerView mRecyclerView;
    private PaymentChooseAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private OnClickSelectListener listener;

    private String payment_no;
    private TextView titelText;
    /**
     * Message 1 rewrites the amount text and the adapter data on the thread that created the
     * dialog. Exceptions are dropped, so an update posted before initView only takes effect when
     * initView later reads the stored fields.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        amountText.setText("¥ " + amount);
                        mAdapter.setDatas(entityList);
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * context must be an Activity, because initView casts it to read the screen width.
     */
    public PayChooseDialog(Context context, List<PayTypeEntity> entityList, int statusMode, String payment_no, String amount) {
        super(context);
        this.context = context;
        this.entityList = entityList;
        this.statusMode = statusMode;
        this.payment_no = payment_no;
        this.amount = amount;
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
        rootView = View.inflate(context, R.layout.dialog_pay_choose, null);
        return rootView;
    }

    /**
     * Replaces all four values and posts message 1, so it can be called from any thread.
     */
    public void setData(List<PayTypeEntity> entityList, int statusMode, String payment_no, String amount){
        this.entityList = entityList;
        this.statusMode = statusMode;
        this.payment_no = payment_no;
        this.amount = amount;
        mHandler.sendEmptyMessage(1);
    }

    private void initView() {
        titelText = rootView.findViewById(R.id.payChooseDialog_titleTx);
        closeImg = rootView.findViewById(R.id.payChooseDialog_closeImg);
        amountText = rootView.findViewById(R.id.payChooseDialog_amountText);
        mRecyclerView = rootView.findViewById(R.id.payChooseDialog_recyclerView);
        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        // The list height is 0.518 of the screen width, e.g. 720 px gives 372 px after truncation.
        params.height = (int) (ScreenUtils.getScreenWidth((Activity) context) * 0.518);
        mAdapter = new PaymentChooseAdapter(context);
        mAdapter.setMItemClickListener(this);
        mAdapter.setDatas(entityList);
        // The amount string is shown as given after a currency prefix, e.g. "25.00" becomes "¥
        // 25.00".
        amountText.setText("¥ " + amount);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        closeImg.setOnClickListener(this);
    }

    /**
     * Only the close icon is wired to this handler, and it dismisses the dialog without notifying
     * the listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payChooseDialog_closeImg:
                dismiss();
                break;
        }
    }

    /**
     * A click is forwarded only when a listener is set and the adapter reports type 10. The entity
     * is taken from the adapter's current list at that position.
     */
    @Override
    public void onItemClick(int position, int type, View... views) {
        if (listener != null && type == 10) {
            listener.onClick(position, mAdapter.getDatas().get(position), statusMode, payment_no);
        }
    }

    public void setOnSelectListener(OnClickSelectListener listener){
        this.listener = listener;
    }

    public interface OnClickSelectListener {
        void onClick(int position, PayTypeEntity payType, int statusMode, String payment_no);
    }
}
