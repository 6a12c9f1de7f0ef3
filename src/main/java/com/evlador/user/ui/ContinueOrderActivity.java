/*
 * Shows the lease-renewal details for the order passed in the "order_id" extra and takes the user
 * through paying for the renewal. onCreate loads the payment methods and the renewal details, and
 * the commit button asks the server for a renewal payment. An amount of "0" or "0.00" is settled
 * through leasePay, followed by a success dialog that closes the screen. Any other amount opens
 * the payment-choice dialog, whose chosen method is handed to PayAndAuthUtils. WeChat results can
 * also arrive as a broadcast on "com.evlador.user.wxpay". One isLoading flag blocks overlapping
 * requests, and each payment success posts to the "mRefreshOrder" EventBus tag.
 */
package com.evlador.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.ContinueOrderBodyEntity;
import com.evlador.user.model.ContinueOrderEntity;
import com.evlador.user.model.ContinueOrderResultEntity;
import com.evlador.user.model.OrderPayEntity;
import com.evlador.user.model.OrderPayResultEntity;
import com.evlador.user.model.PayTypeEntity;
import com.evlador.user.model.PayTypeListEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.PayAndAuthUtils;
import com.evlador.user.view.ConfirmDialog;
import com.evlador.user.view.PactDialog;
import com.evlador.user.view.PayChooseDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class ContinueOrderActivity extends BaseActivity implements View.OnClickListener {
    private Context context = this;
    /**
     * Held so anonymous callbacks can pass the activity itself to PayAndAuthUtils.payMothed, where
     * a plain this would refer to the listener.
     */
    private ContinueOrderActivity activity = this;
    private PactDialog pactDialog;
    private ImageView backImg;
    private TextView titleTx;
    private Button commitButton;
    private TextView batteryNameTx;
    private TextView batteryTypeTx;
    private TextView batteryCountTx;
    private TextView rentalTx, depositTx;
    private String order_id;
    /**
     * Shared guard for initData, initCommitData and initDefaultPayData. It is set before a request
     * is subscribed and cleared in that request's onNext or onError, so a tap during any of these
     * requests is ignored rather than queued.
     */
    private boolean isLoading;
    /**
     * Extra parameters sent with the renewal request; emptied on every commit tap before the
     * request is built.
     */
    private Map<String, String> resultMaps = new HashMap<String, String>();
    /**
     * Filled asynchronously by initTypeData; it is still null if that request failed or has not
     * answered by the time the payment dialog opens.
     */
    private List<PayTypeEntity> payTypeList;
    private PayChooseDialog payChooseDialog;
    // 弹窗
    private ConfirmDialog confirmDialog;
    private WXPayBroadcastReceiver wxPayBroadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_order);

        // Key for every renewal and payment request below; nothing here checks it for null.
        order_id = getIntent().getStringExtra("order_id");

        // Action that carries the WeChat payment result. The receiver is registered before any
        // payment can start and is paired with unregisterReceiver in onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.evlador.user.wxpay");
        wxPayBroadcastReceiver = new WXPayBroadcastReceiver();
        registerReceiver(wxPayBroadcastReceiver, intentFilter);

        titleTx = findViewById(R.id.generateOrderUI_titleTx);
        backImg = findViewById(R.id.generateOrderUI_backImg);

        batteryNameTx = findViewById(R.id.generateOrderUI_batteryNameTx);
        batteryTypeTx = findViewById(R.id.generateOrderUI_batteryTypeTx);
        batteryCountTx = findViewById(R.id.generateOrderUI_batteryCountTx);
        depositTx = findViewById(R.id.generateOrderUI_depositTx);
        rentalTx = findViewById(R.id.generateOrderUI_rentalTx);

        commitButton = findViewById(R.id.generateOrderUI_commitButton);

        titleTx.setText("租赁详情");
        backImg.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // The payment-method request does not touch isLoading, so it runs alongside the detail
        // request and neither waits for the other.
        initTypeData();
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.generateOrderUI_backImg:
                finishMine();
                break;
            case R.id.generateOrderUI_commitButton:
                // Each tap starts a fresh renewal request, so parameters from an earlier tap are
                // cleared first.
                resultMaps.clear();
                initCommitData();
                break;
            default:
                break;
        }
    }

    private void initTypeData() {
        RxRequestApi.getInstance().paymentList().subscribe(new ProgressSubscriber<PayTypeListEntity>(context,
                false) {
            @Override
            public void onNext(PayTypeListEntity payTypeListEntity) {
                payTypeList = payTypeListEntity.getData();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ErrorUils.httpError(e, context, null);
            }
        });
    }

    /**
     * Fetches the renewal details and fills the views with the brand followed by the model name in
     * full-width brackets, the type text, and "X" plus the single count (single_num 2 shows "X2").
     * A null result, null data or null order leaves the views unchanged.
     */
    private void initData() {
        if (!isLoading) {
            isLoading = true;
            RxRequestApi.getInstance().leaseRenewal(order_id).subscribe(new
                    ProgressSubscriber<ContinueOrderResultEntity>
                    (context, true) {
                @Override
                public void onNext(ContinueOrderResultEntity continueOrderResultEntity) {
                    isLoading = false;
                    if (continueOrderResultEntity != null && continueOrderResultEntity.getData() !=
                            null) {
                        ContinueOrderEntity continueOrderEntity = continueOrderResultEntity.getData();
                        ContinueOrderBodyEntity orderBodyEntity = continueOrderEntity.getOrder();
                        continueOrderEntity.getPrices();

                        if (orderBodyEntity != null) {
                            batteryNameTx.setText(orderBodyEntity.getBattery_brand() + "（" +
                                    orderBodyEntity.getModel_name() + "）");
                            batteryTypeTx.setText(orderBodyEntity.getBattery_type_text());
                            batteryCountTx.setText("X" + orderBodyEntity.getSingle_num());
                        }
                    }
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
     * Asks the server for a renewal payment, and the amount string decides the path. Only the
     * texts "0" and "0.00" go to leasePay without a dialog. Any other text, such as "0.0" or
     * "12.50", opens the chooser with payment_no and that amount.
     */
    private void initCommitData() {
        if (!isLoading) {
            isLoading = true;
            RxRequestApi.getInstance().leaseRenewal(order_id, resultMaps).subscribe(new
                    ProgressSubscriber<OrderPayResultEntity>
                    (context, true) {
                @Override
                public void onNext(OrderPayResultEntity orderPayResultEntity) {
                    // Cleared before branching, because initDefaultPayData checks the same flag
                    // and would otherwise return without sending anything.
                    isLoading = false;
                    OrderPayEntity orderPayEntity = orderPayResultEntity.getData();
                    if ("0".equals(orderPayEntity.getAmount()) || "0.00".equals(orderPayEntity
                            .getAmount())) {
                        initDefaultPayData();
                    } else {
                        openChooseDialog(payTypeList, 0, orderPayEntity.getPayment_no(),
                                orderPayEntity.getAmount());
                    }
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
     * Settles a zero-amount renewal on the server and asks order lists to refresh through the
     * "mRefreshOrder" tag. It then shows the server's message in a success dialog whose statusMode
     * of -2 makes its confirm button finish the activity.
     */
    private void initDefaultPayData() {
        if (!isLoading) {
            isLoading = true;
            RxRequestApi.getInstance().leasePay(order_id).subscribe(new
                    ProgressSubscriber<BaseModel>
                    (context, true) {
                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading = false;
                    EventBus.getDefault().post("", "mRefreshOrder");
                    openConfirmDialog(R.mipmap.ic_dialog_success, null, baseModel.getMessage(),
                            null, "知道了", 0, -2);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    isLoading = false;
                    Log.e("TEST95", "ERROR:" + e.toString());
                    ErrorUils.httpError(e, context, null);
                }
            });
        }
    }


    /**
     * 开启弹窗
     */
    private void openConfirmDialog(Integer imgResources, String titleStr, String descStr, String
            cancelStr, String commitStr, Integer type, int statusMode) {
        // The dialog is built once and reused: later calls only replace its content through
        // setDescStr. The listener attached at the first build reads statusMode from the dialog's
        // callback, so -2 finishes the screen and any other value only dismisses the dialog.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(context, imgResources, titleStr,
                    descStr, cancelStr, commitStr, type, statusMode);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm(int statusMode) {
                    confirmDialog.dismiss();
                    if (statusMode == -2) {
                        finishMine();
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
            confirmDialog.setDescStr(imgResources, titleStr, descStr, cancelStr, commitStr, type,
                    statusMode);
        }
        // A dialog that is already visible is not shown again, so a repeated call only updates its
        // content.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * 开启弹窗
     */
    private void openChooseDialog(List<PayTypeEntity> entityList, int statusMode, String payment_no,
                                  String amount) {
        // Built once; later calls refresh the list, payment number and amount through setData. The
        // chosen entry's code and payment_no go to PayAndAuthUtils.payMothed. Its succeed callback
        // refreshes orders and finishes the screen, while dispose and failure leave the screen
        // open so the user can commit again.
        if (payChooseDialog == null) {
            payChooseDialog = new PayChooseDialog(context, entityList, statusMode, payment_no,
                    amount);
            payChooseDialog.setCanceledOnTouchOutside(false);
            payChooseDialog.setOnSelectListener(new PayChooseDialog.OnClickSelectListener() {
                @Override
                public void onClick(int position, PayTypeEntity dialogEntity, int statusMode,
                                    String payment_no) {
                    payChooseDialog.dismiss();
                    // A result can also arrive through WXPayBroadcastReceiver, which takes the
                    // same refresh-and-finish steps on success.
                    PayAndAuthUtils.getInstance().payMothed(activity, dialogEntity.getCode(),
                            payment_no).setOnPayResultListener(new PayAndAuthUtils
                            .OnPayAndAuthResultListener() {
                        @Override
                        public void succeed(String result) {
                            EventBus.getDefault().post("", "mRefreshOrder");
                            finishMine();
                        }

                        @Override
                        public void dispose() {

                        }

                        @Override
                        public void failure() {

                        }
                    });

                }
            });
        } else {
            payChooseDialog.setData(entityList, statusMode, payment_no, amount);
        }
        if (!payChooseDialog.isShowing()) {
            payChooseDialog.show();
        }
    }

    /**
     * 开启弹窗
     */
    private void openPactDialog(List<String> pactList) {
        // The agreement dialog is built once with the given list, and each of its three buttons
        // only dismisses it.
        if (pactDialog == null) {
            pactDialog = new PactDialog(context, pactList);
            pactDialog.setCanceledOnTouchOutside(false);
            pactDialog.setClicklistener(new PactDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    pactDialog.dismiss();
                }

                @Override
                public void doPact() {
                    pactDialog.dismiss();
                }

                @Override
                public void doClose() {
                    pactDialog.dismiss();
                }
            });
        }
        if (!payChooseDialog.isShowing()) {
            payChooseDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; without it the receiver would stay
        // registered after the activity is destroyed.
        unregisterReceiver(wxPayBroadcastReceiver);
    }

    /**
     * 微信支付广播
     */
    class WXPayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the exact text "success" counts as paid. Any other value, including a missing
            // extra, shows the failure toast and keeps the screen open.
            String result = intent.getStringExtra("result");
            if ("success".equals(result)) {
                ToastUtils.showToast(context, "支付成功");
                EventBus.getDefault().post("", "mRefreshOrder");
                finishMine();
            } else {
                ToastUtils.showToast(context, "支付失败");
            }
        }
    }
}
