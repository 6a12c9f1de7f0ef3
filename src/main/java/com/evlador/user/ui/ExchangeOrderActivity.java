/*
 * Shows the details of one battery-swap order whose id comes from the "order_id" intent extra, and
 * lets the user cancel it. onCreate binds the views, and setView wires the adapters and listeners
 * and then starts initData; initData fetches the order and hands it to setViewResult, which fills
 * the text fields, the payment list, the image grid and the cancel, pay and scan buttons. The
 * isLoading and isRefresh flags are shared by the initial load, pull-to-refresh and the cancel
 * request, so this screen never starts a second request while one is pending. Cancelling goes
 * through a reusable confirm dialog whose statusMode picks the follow-up: 1 sends the cancel
 * request and -2 closes the screen. A successful cancel posts "mRefreshOrder", which this screen
 * also receives and answers by reloading.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.adapter.ExchangeOrderImgAdapter;
import com.evlador.user.adapter.PaymentRecordAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.ExchangeOrderEntity;
import com.evlador.user.model.ExchangeOrderResultEntity;
import com.evlador.user.model.OrderButtonEntity;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.view.ConfirmDialog;
import com.evlador.user.view.NewListView;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 我的换电订单界面
 */

public class ExchangeOrderActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private Context context = this;
    private SwipeRefreshLayout mRefresh;
    /**
     * isRefresh starts true, so a pull before the first load finishes changes nothing in
     * onRefresh, and the spinner is stopped by that load's response.
     */
    private boolean isLoading, isRefresh = true;
    /**
     * May be null if the extra is missing, and is passed unchanged to every info request.
     */
    private String order_id;
    private PaymentRecordAdapter paymentRecordAdapter;
    /**
     * Stays null until a load succeeds, so confirming the dialog before any data has arrived does
     * nothing.
     */
    private ExchangeOrderEntity exchangeOrderEntity;
    private ExchangeOrderImgAdapter exchangeOrderImgAdapter;
    /**
     * Built on first use and then reused, with setDescStr replacing its contents for each later
     * message.
     */
    private ConfirmDialog confirmDialog;

    private TextView titleTx, batteryNameTx, batteryTypeTx, countTx, limitTx, dateTx, reasonTx, reasonDescTx;
    private ImageView backImg;
    private NewListView paymentlist;
    private GridView gridView;
    private Button cancelOrderBtn, commitPayBtn, scanBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_order);

        // Registers this screen for the "mRefreshOrder" event; it is unregistered in
        // onDestroy so the bus does not keep calling a finished screen.
        EventBus.getDefault().register(this);

        order_id = getIntent().getStringExtra("order_id");

        initView();
        setView();
    }

    private void initView() {
        mRefresh = findViewById(R.id.exchangeOrderUI_refreshLayout);
        titleTx = findViewById(R.id.exchangeOrderUI_titleTx);
        backImg = findViewById(R.id.exchangeOrderUI_backImg);
        batteryNameTx = findViewById(R.id.exchangeOrderUI_batteryNameTx);
        batteryTypeTx = findViewById(R.id.exchangeOrderUI_batteryTypeTx);
        countTx = findViewById(R.id.exchangeOrderUI_countTx);
        limitTx = findViewById(R.id.exchangeOrderUI_limitTx);
        dateTx = findViewById(R.id.exchangeOrderUI_dateTx);
        paymentlist = findViewById(R.id.exchangeOrderUI_payList);
        reasonTx = findViewById(R.id.exchangeOrderUI_reasonTx);
        reasonDescTx = findViewById(R.id.exchangeOrderUI_reasonDescTx);
        gridView = findViewById(R.id.exchangeOrderUI_gridView);
        cancelOrderBtn = findViewById(R.id.exchangeOrderUI_cancelOrderBtn);
        commitPayBtn = findViewById(R.id.exchangeOrderUI_commitPayBtn);
        scanBtn = findViewById(R.id.exchangeOrderUI_scanBtn);
    }

    private void setView() {
        mRefresh.setColorSchemeResources(R.color.themeColor);
        mRefresh.setOnRefreshListener(this);

        // The adapters must exist before initData runs, because the response handler writes into
        // them.
        paymentRecordAdapter = new PaymentRecordAdapter(context);
        paymentlist.setAdapter(paymentRecordAdapter);

        exchangeOrderImgAdapter = new ExchangeOrderImgAdapter(context);
        // Tapping a thumbnail opens the image viewer at that index (see onItemClick).
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(exchangeOrderImgAdapter);

        titleTx.setText("我的换租");

        backImg.setOnClickListener(this);
        cancelOrderBtn.setOnClickListener(this);
        commitPayBtn.setOnClickListener(this);
        scanBtn.setOnClickListener(this);

        // Runs last because its callbacks use mRefresh and both adapters, which are set up above.
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchangeOrderUI_backImg:
                finishMine();
                break;

            case R.id.exchangeOrderUI_cancelOrderBtn:
                // statusMode 1 is passed back through doConfirm, which is what sends the cancel
                // request.
                openConfirmDialog(R.mipmap.ic_dialog_attention, "取消换租", "是否确定取消换租！", "取消", "确定", 2, 1);
                break;

            // The scan button does nothing here but close the screen.
            case R.id.exchangeOrderUI_scanBtn:
                finishMine();
                break;
        }
    }

    private void initData() {
        // A call made while another request is pending is dropped, not queued.
        if (!isLoading) {
            isLoading = true;

            RxRequestApi.getInstance().exchangeInfo(order_id)
                    .subscribe(new ProgressSubscriber<ExchangeOrderResultEntity>(context, true) {
                        @Override
                        public void onNext(ExchangeOrderResultEntity exchangeOrderResultEntity) {
                            // Both flags are cleared on success and on failure, so a later
                            // pull-to-refresh or cancel is accepted either way.
                            isLoading = false;
                            isRefresh = false;
                            mRefresh.setRefreshing(false);

                            // A null response or null data leaves whatever the screen showed
                            // before.
                            if (exchangeOrderResultEntity != null && exchangeOrderResultEntity.getData() != null) {
                                exchangeOrderEntity = exchangeOrderResultEntity.getData();
                                setViewResult();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            isLoading = false;
                            isRefresh = false;
                            mRefresh.setRefreshing(false);

                            ErrorUils.httpError(e, context, null);
                        }
                    });
        }
    }

    private void setViewResult() {
        OrderButtonEntity orderButtonEntity = exchangeOrderEntity.getButtons();
        paymentRecordAdapter.setDatas(exchangeOrderEntity.getPayments(), null);

        // Each button is shown only when its flag is exactly the string "1". Because the flag is
        // compared as "1".equals(...), a null or any other value simply hides the button.
        if (!"1".equals(orderButtonEntity.getCancel())) {
            cancelOrderBtn.setVisibility(View.GONE);
        } else {
            cancelOrderBtn.setVisibility(View.VISIBLE);
        }

        if (!"1".equals(orderButtonEntity.getPay())) {
            commitPayBtn.setVisibility(View.GONE);
        } else {
            commitPayBtn.setVisibility(View.VISIBLE);
        }

        if (!"1".equals(orderButtonEntity.getScan())) {
            scanBtn.setVisibility(View.GONE);
        } else {
            scanBtn.setVisibility(View.VISIBLE);
        }

        // Brand and model are joined with full-width brackets, e.g. brand "A" and model "B" give
        // "A（B）".
        batteryNameTx.setText(exchangeOrderEntity.getBrand_name() + "（" + exchangeOrderEntity.getModel_name() + "）");
        batteryTypeTx.setText(exchangeOrderEntity.getBattery_type_text());
        // The single-cell count gets the unit "只" appended, e.g. 4 becomes "4只".
        countTx.setText(exchangeOrderEntity.getSingle_num() + "只");
        limitTx.setText(exchangeOrderEntity.getLease_text());
        dateTx.setText(exchangeOrderEntity.getExpired_at());
        reasonTx.setText(exchangeOrderEntity.getReason_text());
        reasonDescTx.setText(exchangeOrderEntity.getRemark());

        exchangeOrderImgAdapter.setDatas(exchangeOrderEntity.getImages());
    }

    private void initCancelData(String id) {
        // Uses the same isLoading guard as initData, so a cancel is ignored while a load runs, and
        // the reverse.
        if (!isLoading) {
            isLoading = true;
            Map<String, String> cancelMaps = new HashMap<>();
            cancelMaps.put("id", id);

            RxRequestApi.getInstance().exchangeCancel(id, cancelMaps)
                    .subscribe(new ProgressSubscriber<BaseModel>(context, true) {
                        @Override
                        public void onNext(BaseModel baseModel) {
                            // Cleared before the post below, so the reload that the post triggers
                            // through mRefresh is not blocked by the isLoading check.
                            isLoading = false;

                            // Every subscriber to "mRefreshOrder" is notified, including this
                            // screen's mRefresh method, which reloads the order.
                            EventBus.getDefault().post("", "mRefreshOrder");

                            // statusMode -2 makes confirming this message close the screen.
                            openConfirmDialog(R.mipmap.ic_dialog_attention, null, baseModel.getMessage(), null, "确定", 0, -2);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            isLoading = false;

                            ErrorUils.httpError(e, context, null);
                        }
                    });
        }
    }

    /**
     * The payload is ignored. Any post with this tag reloads through the same path as a
     * pull-to-refresh.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "mRefreshOrder")
    private void mRefresh(String pageType) {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // A refresh is skipped while one is still pending or the cancel request runs; in the
        // latter case the spinner stops, and the cancel's success reloads the page.
        if (!isRefresh && !isLoading) {
            // Set before the request so further pulls are ignored until the response clears it.
            isRefresh = true;
            initData();
        } else if (!isRefresh) {
            mRefresh.setRefreshing(false);
        }
    }

    /**
     * statusMode is handed back by the dialog in doConfirm: 1 cancels the order and -2 finishes
     * the screen; any other value only dismisses the dialog.
     */
    private void openConfirmDialog(Integer imgResources, String titleStr, String descStr, String cancelStr, String commitStr, Integer type, int statusMode) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(context, imgResources, titleStr, descStr, cancelStr, commitStr, type, statusMode);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm(int statusMode) {
                    confirmDialog.dismiss();

                    // Without loaded data there is no order id to cancel, so both follow-ups are
                    // skipped.
                    if (exchangeOrderEntity != null) {
                        if (statusMode == 1) {
                            //点击确定就取消换租
                            initCancelData(exchangeOrderEntity.getId());
                        } else if (statusMode == -2) {
                            finishMine();
                        }
                    }
                }

                @Override
                public void doCancel() {
                    confirmDialog.dismiss();
                }

                @Override
                public void doClose() {
                    confirmDialog.dismiss();
                }
            });
        } else {
            // The listener set on first creation stays attached, so it acts on whatever statusMode
            // the dialog reports for the current message.
            confirmDialog.setDescStr(imgResources, titleStr, descStr, cancelStr, commitStr, type, statusMode);
        }

        // Guards against calling show on a dialog that is already open when the message is
        // swapped.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the register in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's list is already an ArrayList; position is the tapped
        // image index.
        IntentHelper.skipLookImgAty(context, exchangeOrderImgAdapter.getDatas(), position);
    }
}
