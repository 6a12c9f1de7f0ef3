/*
 * Shows one battery lease order and lets the user act on it: pay, cancel, retire, cancel a retire,
 * report a loss, renew, exchange, or rate the service point. onCreate binds the views, registers
 * with EventBus and a broadcast receiver, then fetches payment types and the order. setViewResult
 * maps the order's string button flags onto view visibility. Each risky action goes through
 * openConfirmDialog, whose statusMode picks the request to send; every successful request shows
 * the server message and calls onRefresh. The isLoading flag is shared by the order load and all
 * action requests, so only one of them runs at a time. Payment results from the pay helper, a
 * broadcast, or an EventBus post all end in onRefresh.
 */
package com.evlador.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.adapter.PaymentRecordAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.OrderButtonEntity;
import com.evlador.user.model.OrderEntity;
import com.evlador.user.model.OrderPaymentEntity;
import com.evlador.user.model.OrderResultEntity;
import com.evlador.user.model.OrderServiceEntity;
import com.evlador.user.model.PayTypeEntity;
import com.evlador.user.model.PayTypeListEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.InputFormatUtils;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.utils.PayAndAuthUtils;
import com.evlador.user.view.ConfirmDialog;
import com.evlador.user.view.NewListView;
import com.evlador.user.view.PayChooseDialog;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 我的租赁
 */

public class OrderActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both fields point at this instance. context is handed to requests, dialogs and the adapter;
     * activity is handed to PayAndAuthUtils.
     */
    private Context context = this;
    private OrderActivity activity = this;

    // 下拉刷新
    private SwipeRefreshLayout mRefresh;// 下拉刷新

    /**
     * Each dialog is built on its first use and then reused; later calls only swap its content.
     */
    private ConfirmDialog confirmDialog; // 确认弹框
    private PayChooseDialog payChooseDialog; // 支付方式弹框
    private PaymentRecordAdapter paymentRecordAdapter;
    /**
     * The last order loaded. It is null until the first successful load, which is why every click
     * handler checks it. A later reply without data leaves the previous value in place.
     */
    private OrderEntity orderEntity;
    /**
     * Set when a request starts and cleared in both its onNext and onError. While it is set,
     * initData and the action request methods return at once.
     */
    private boolean isLoading;
    /**
     * Starts true, so onRefresh ignores pull-to-refresh until the first load from onCreate has
     * answered. It is cleared in both of initData's callbacks.
     */
    private boolean isRefresh = true;
    /**
     * Read from the launching intent. When empty, the user's current lease is loaded; otherwise
     * the order with this id is loaded.
     */
    private String order_id; // 订单id

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private WXPayBroadcastReceiver wxPayBroadcastReceiver;  // 微信支付结果广播接收器


    private TextView titleTx, historyTx, batteryNameTx, batteryTypeTx,
            countTx, limitTx, depositTx, dateTx, servicePointNameTx, servicePointAddressTx;
    private ImageView backImg;
    private Button leaseButton, servicePointAssessBtn, cancelPayBtn, commitPayBtn;
    private NewListView paymentlist;
    private TextView lostBtn;
    private LinearLayout noneLayout, servicePointLayout, renewalsLayout, exchangeLayout, returnsLayout,
            buttonLayout, operateLayout;
    private NestedScrollView hasLayout;

    /**
     * Filled asynchronously by initTypeData. It stays null until that reply arrives and is passed
     * as-is to the pay dialog.
     */
    private List<PayTypeEntity> payTypeList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        // Lets the "mRefreshOrder" subscriber below receive posts; it is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

        order_id = getIntent().getStringExtra("order_id");

        // Only broadcasts sent with this action reach WXPayBroadcastReceiver.
        IntentFilter intentFilter = new IntentFilter(
                "com.evlador.user.wxpay");
        wxPayBroadcastReceiver = new WXPayBroadcastReceiver();
        registerReceiver(wxPayBroadcastReceiver, intentFilter);

        mRefresh = findViewById(R.id.orderUI_refreshLayout);
        titleTx = findViewById(R.id.orderUI_titleTx);
        backImg = findViewById(R.id.orderUI_backImg);
        historyTx = findViewById(R.id.orderUI_historyTx);

        noneLayout = findViewById(R.id.orderUI_noneLayout);
        leaseButton = findViewById(R.id.orderUI_leaseButton);
        hasLayout = findViewById(R.id.orderUI_hasLayout);

        batteryNameTx = findViewById(R.id.orderUI_batteryNameTx);
        batteryTypeTx = findViewById(R.id.orderUI_batteryTypeTx);
        countTx = findViewById(R.id.orderUI_countTx);
        limitTx = findViewById(R.id.orderUI_limitTx);
        depositTx = findViewById(R.id.orderUI_depositTx);
        dateTx = findViewById(R.id.orderUI_dateTx);

        paymentlist = findViewById(R.id.orderUI_payList);

        servicePointLayout = findViewById(R.id.orderUI_servicePointLayout);
        servicePointNameTx = findViewById(R.id.orderUI_servicePointNameTx);
        servicePointAddressTx = findViewById(R.id.orderUI_servicePointAddressTx);
        servicePointAssessBtn = findViewById(R.id.orderUI_servicePointAssessBtn);

        buttonLayout = findViewById(R.id.orderUI_buttonLayout);
        cancelPayBtn = findViewById(R.id.orderUI_cancelPayBtn);
        commitPayBtn = findViewById(R.id.orderUI_commitPayBtn);

        operateLayout = findViewById(R.id.orderUI_operateLayout);
        renewalsLayout = findViewById(R.id.orderUI_renewalsBtnLayout);
        exchangeLayout = findViewById(R.id.orderUI_exchangeBtnLayout);
        returnsLayout = findViewById(R.id.orderUI_returnsBtnLayout);
        lostBtn = findViewById(R.id.orderUI_lostBtn);


        mRefresh.setColorSchemeResources(R.color.themeColor);
        mRefresh.setOnRefreshListener(this);

        paymentRecordAdapter = new PaymentRecordAdapter(context);
        paymentlist.setAdapter(paymentRecordAdapter);

        titleTx.setText("我的租赁");
        backImg.setOnClickListener(this);
        historyTx.setOnClickListener(this);
        leaseButton.setOnClickListener(this);
        servicePointAssessBtn.setOnClickListener(this);

        cancelPayBtn.setOnClickListener(this);
        commitPayBtn.setOnClickListener(this);

        renewalsLayout.setOnClickListener(this);
        exchangeLayout.setOnClickListener(this);
        returnsLayout.setOnClickListener(this);
        lostBtn.setOnClickListener(this);

        // The payment-type fetch runs without a progress indicator and is not gated by isLoading,
        // so it proceeds in parallel with the order load.
        initTypeData();
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.orderUI_backImg:
                finishMine();
                break;
            case R.id.orderUI_historyTx:
                IntentHelper.gotoHistoryOrderAct(context);
                break;
            case R.id.orderUI_cancelPayBtn:
                // statusMode 1 makes the confirm button call initCancelData on the loaded order.
                openConfirmDialog(R.mipmap.ic_dialog_attention,
                        "取消租赁",
                        "是否确定取消租赁！",
                        "取消", "确定", 2, 1);
                break;
            case R.id.orderUI_commitPayBtn:
                // The last entry of the payment list is treated as the bill to pay. If the list is
                // null or empty, the tap does nothing.
                if (orderEntity != null) {
                    List<OrderPaymentEntity> itemList = orderEntity.getPayments();
                    if (itemList != null && itemList.size() > 0) {
                        OrderPaymentEntity itemEntity = itemList.get(itemList.size() - 1);
                        // Only the exact strings "0" and "0.00" count as free and skip the method
                        // chooser. For example, "0.0" matches neither and opens the chooser with
                        // that amount.
                        if ("0".equals(itemEntity.getAmount()) || "0.00".equals(itemEntity.getAmount())) {
                            initDefaultPayData(orderEntity.getId());
                        } else {
                            openChooseDialog(payTypeList, 0, itemEntity.getPayment_no(),
                                    itemEntity.getAmount());
                        }
                    }
                }
                break;
            case R.id.orderUI_leaseButton:
                // 关闭我的租赁
                finishMine();
                break;
            case R.id.orderUI_servicePointAssessBtn:
                // 评价服务点
                if (orderEntity != null) {
                    IntentHelper.gotoAppraiseAct(context, orderEntity.getId());
                }
                break;
            case R.id.orderUI_renewalsBtnLayout:
                // 续租
                if (orderEntity != null) {
                    IntentHelper.gotoContinueOrderAct(context, orderEntity.getId());
                }
                break;
            case R.id.orderUI_exchangeBtnLayout:
                // 换租
                if (orderEntity != null && orderEntity.getButtons() != null) {
                    String exchange = orderEntity.getButtons().getExchange();
                    if ("1".equals(exchange)) {
                        IntentHelper.gotoExchangeAct(context, orderEntity.getId());
                    } else if ("2".equals(exchange)) {
                        IntentHelper.gotoExchangeOrderAct(context, orderEntity.getId());
                    } else if ("3".equals(exchange)) {
                        IntentHelper.gotoExchangeOrderAct(context, orderEntity.getId());
                    } else if ("4".equals(exchange)) {
                        IntentHelper.gotoExchangeOrderAct(context, orderEntity.getId());
                    }
                }
                break;
            case R.id.orderUI_returnsBtnLayout:
                // 退租
                if (orderEntity != null && orderEntity.getButtons() != null) {
                    // Flag "1" asks to confirm a retire (mode 2, initRetireData). Flag "2" shows
                    // the waiting notice, whose commit button "取消退租" uses mode 8
                    // (initCancelRetireData). Other values do nothing.
                    String retire = orderEntity.getButtons().getRetire();
                    if ("1".equals(retire)) {
                        openConfirmDialog(R.mipmap.ic_dialog_attention,
                                "退租",
                                "是否确定退租！",
                                "取消", "确定", 2, 2);
                    } else if ("2".equals(retire)) {
                        openConfirmDialog(R.mipmap.ic_dialog_attention,
                                "等待服务点确认",
                                "退租完成押金将按原路返回",
                                "关闭", "取消退租", 2, 8);
                    }
                }
                break;
            case R.id.orderUI_lostBtn:
                // 上报丢失
                openConfirmDialog(R.mipmap.ic_dialog_attention,
                        "上报丢失",
                        "上报后系统将关闭您的订单并扣除电池押金，请谨慎操作！",
                        "取消", "确定", 2, 9);
                break;
            default:
                break;
        }
    }

    // 网络请求
    private void initData() {
        // A call while any request is running is dropped entirely. The two branches handle the
        // reply identically and differ only in the endpoint.
        if (!isLoading) {
            isLoading = true;
            if (InputFormatUtils.isEmpty(order_id)) {
                RxRequestApi.getInstance().myLease().subscribe(new ProgressSubscriber<OrderResultEntity>(context, true) {
                    @Override
                    public void onNext(OrderResultEntity orderResultEntity) {
                        isLoading = false;
                        isRefresh = false;
                        mRefresh.setRefreshing(false);
                        // A null reply or null data shows the empty layout with its lease button.
                        // orderEntity is not cleared in that case.
                        if (orderResultEntity != null && orderResultEntity.getData() != null) {
                            noneLayout.setVisibility(View.GONE);
                            hasLayout.setVisibility(View.VISIBLE);
                            orderEntity = orderResultEntity.getData();
                            setViewResult();
                        } else {
                            noneLayout.setVisibility(View.VISIBLE);
                            hasLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both flags are reset on failure as well, so a later pull-to-refresh can
                        // start a new load and the spinner stops.
                        super.onError(e);
                        isLoading = false;
                        isRefresh = false;
                        mRefresh.setRefreshing(false);
                        ErrorUils.httpError(e, context, null);
                    }
                });
            } else {
                RxRequestApi.getInstance().leaseInfo(order_id).subscribe(new ProgressSubscriber<OrderResultEntity>(context, true) {
                    @Override
                    public void onNext(OrderResultEntity orderResultEntity) {
                        isLoading = false;
                        isRefresh = false;
                        mRefresh.setRefreshing(false);
                        if (orderResultEntity != null && orderResultEntity.getData() != null) {
                            noneLayout.setVisibility(View.GONE);
                            hasLayout.setVisibility(View.VISIBLE);
                            orderEntity = orderResultEntity.getData();
                            setViewResult();
                        } else {
                            noneLayout.setVisibility(View.VISIBLE);
                            hasLayout.setVisibility(View.GONE);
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
    }

    // 获取支付方式列表
    private void initTypeData() {
        // The false argument runs this request without the progress indicator that the order
        // requests use.
        RxRequestApi.getInstance().paymentList().subscribe(new ProgressSubscriber<PayTypeListEntity>(context, false) {
            @Override
            public void onNext(PayTypeListEntity payTypeListEntity) {
                // The whole list is replaced with the server's data on each reply.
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
     * Expects orderEntity and its buttons to be non-null, because both are dereferenced without
     * checks. All flags are compared as strings.
     */
    private void setViewResult() {
        OrderButtonEntity orderButtonEntity = orderEntity.getButtons();
        OrderServiceEntity orderServiceEntity = orderEntity.getService();

        // The payment records and the order's QR code go to the list adapter together.
        paymentRecordAdapter.setDatas(orderEntity.getPayments(), orderEntity.getQr_code());

        // The bottom bar appears when either flag is "1", and each button inside it appears only
        // for its own "1". For example, cancel "1" and pay "0" show the bar with only the cancel
        // button.
        if ("1".equals(orderButtonEntity.getCancel()) || "1".equals(orderButtonEntity.getPay())) {
            buttonLayout.setVisibility(View.VISIBLE);
            if (!"1".equals(orderButtonEntity.getCancel())) {
                cancelPayBtn.setVisibility(View.GONE);
            } else {
                cancelPayBtn.setVisibility(View.VISIBLE);
            }
            if (!"1".equals(orderButtonEntity.getPay())) {
                commitPayBtn.setVisibility(View.GONE);
            } else {
                commitPayBtn.setVisibility(View.VISIBLE);
            }
        } else {
            buttonLayout.setVisibility(View.GONE);
        }
        // Only an exact "0" hides the lost entry. Any other value, including null, shows it.
        if ("0".equals(orderButtonEntity.getLost())) {
            lostBtn.setVisibility(View.GONE);
        } else {
            lostBtn.setVisibility(View.VISIBLE);
        }

        if (orderServiceEntity != null) {
            servicePointLayout.setVisibility(View.VISIBLE);
            String provinceStr = "";
            String cityStr = "";
            String countyStr = "";
            String townStr = "";
            String addressStr = "";
            // Each address part falls back to "" when null, so the joined text never shows "null".
            // The parts are joined without separators: province "A", a null city, and address "B"
            // give "AB".
            try {
                if (orderServiceEntity.getProvince_name() == null) {
                    provinceStr = "";
                } else {
                    provinceStr = orderServiceEntity.getProvince_name();
                }
            } catch (Exception E) {


            }
            try {
                if (orderServiceEntity.getCity_name() == null) {
                    cityStr = "";
                } else {
                    cityStr = orderServiceEntity.getCity_name();
                }
            } catch (Exception E) {


            }

            try {
                if (orderServiceEntity.getCounty_name() == null) {
                    countyStr = "";
                } else {
                    countyStr = orderServiceEntity.getCounty_name();
                }
            } catch (Exception E) {


            }
            try {
                if (orderServiceEntity.getTown_name() == null) {
                    townStr = "";
                } else {
                    townStr = orderServiceEntity.getTown_name();
                }
            } catch (Exception E) {


            }
            try {
                if (orderServiceEntity.getAddress() == null) {
                    addressStr = "";
                } else {
                    addressStr = orderServiceEntity.getAddress();
                }
            } catch (Exception E) {


            }

            servicePointNameTx.setText(orderServiceEntity.getService_name());
            servicePointAddressTx.setText(provinceStr + cityStr
                    + countyStr + townStr + addressStr);
            // Comment flag "0" hides the button, "1" shows it enabled as "去评价", and any other
            // value shows it disabled as "已评价".
            if ("0".equals(orderButtonEntity.getComment())) {
                servicePointAssessBtn.setVisibility(View.GONE);
            } else {
                if ("1".equals(orderButtonEntity.getComment())) {
                    servicePointAssessBtn.setVisibility(View.VISIBLE);
                    servicePointAssessBtn.setEnabled(true);
                    servicePointAssessBtn.setText("去评价");
                } else {
                    servicePointAssessBtn.setVisibility(View.VISIBLE);
                    servicePointAssessBtn.setEnabled(false);
                    servicePointAssessBtn.setText("已评价");
                }
            }
        } else {
            servicePointLayout.setVisibility(View.GONE);
        }

        // The operation row is hidden only when all three flags are "0". Otherwise each disabled
        // entry is made INVISIBLE rather than GONE, so the remaining entries keep their positions.
        if ("0".equals(orderButtonEntity.getRenewal()) && "0".equals(orderButtonEntity.getExchange()) && "0".equals(orderButtonEntity.getRetire())) {
            operateLayout.setVisibility(View.GONE);
        } else {
            operateLayout.setVisibility(View.VISIBLE);
            if ("0".equals(orderButtonEntity.getRenewal())) {
                renewalsLayout.setVisibility(View.INVISIBLE);
            } else {
                renewalsLayout.setVisibility(View.VISIBLE);
            }

            if ("0".equals(orderButtonEntity.getExchange())) {
                exchangeLayout.setVisibility(View.INVISIBLE);
            } else {
                exchangeLayout.setVisibility(View.VISIBLE);
            }

            if ("0".equals(orderButtonEntity.getRetire())) {
                returnsLayout.setVisibility(View.INVISIBLE);
            } else {
                returnsLayout.setVisibility(View.VISIBLE);
            }
        }

        // Units are added here: a count suffix, a years suffix, and a ¥ prefix. The expiry value
        // is formatted by InputFormatUtils.getDate.
        batteryNameTx.setText(orderEntity.getBattery_brand() + "（" + orderEntity.getModel_name() + "）");
        batteryTypeTx.setText(orderEntity.getSingle_model());
        countTx.setText(orderEntity.getSingle_num() + "只");
        limitTx.setText(orderEntity.getLease() + "年");
        depositTx.setText("¥ " + orderEntity.getDeposit());
        dateTx.setText(InputFormatUtils.getDate(orderEntity.getExpired_at()));


    }

    // 金额为零时直接提交支付
    private void initDefaultPayData(String id) {
        // Shares the isLoading gate with the order load, so a tap while another request runs is
        // ignored.
        if (!isLoading) {
            isLoading = true;
            RxRequestApi.getInstance().leasePay(id).subscribe(new ProgressSubscriber<BaseModel>(context, true) {
                @Override
                public void onNext(BaseModel baseModel) {
                    // isLoading must be cleared before onRefresh; otherwise onRefresh would see a
                    // running request and drop the reload. The result dialog uses mode -1, which
                    // matches no branch in doConfirm, so confirming only dismisses it.
                    isLoading = false;
                    openConfirmDialog(R.mipmap.ic_dialog_attention,
                            null,
                            baseModel.getMessage(),
                            null, "确定", 0, -1);
                    onRefresh();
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

    //=================================取消租赁======================================================
    private void initCancelData(String id) {
        // Same pattern as initDefaultPayData, but it calls the cancel endpoint for the given order
        // id.
        if (!isLoading) {
            isLoading = true;
            RxRequestApi.getInstance().leaseCancel(id).subscribe(new ProgressSubscriber<BaseModel>(context, true) {
                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading = false;
                    openConfirmDialog(R.mipmap.ic_dialog_attention,
                            null,
                            baseModel.getMessage(),
                            null, "确定", 0, -1);
                    onRefresh();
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

    //=================================退租======================================================
    private void initRetireData(String id) {
        // Same pattern as initDefaultPayData, but it calls the retire endpoint. It is reached from
        // confirm mode 2.
        if (!isLoading) {
            isLoading = true;
            RxRequestApi.getInstance().leaseRetire(id).subscribe(new ProgressSubscriber<BaseModel>(context, true) {

                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading = false;
                    openConfirmDialog(R.mipmap.ic_dialog_attention,
                            null,
                            baseModel.getMessage(),
                            null, "确定", 0, -1);
                    onRefresh();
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

    //=================================上报丢失======================================================
    private void initLoseData(String id) {
        // Same pattern as initDefaultPayData, but it calls the loss report endpoint. It is reached
        // from confirm mode 9.
        if (!isLoading) {
            isLoading = true;
            RxRequestApi.getInstance().leaseLose(id).subscribe(new ProgressSubscriber<BaseModel>(context, true) {
                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading = false;
                    openConfirmDialog(R.mipmap.ic_dialog_attention,
                            null,
                            baseModel.getMessage(),
                            null, "确定", 0, -1);

                    onRefresh();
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

    //=================================取消退租======================================================
    private void initCancelRetireData(String id) {
        // Same pattern as initDefaultPayData, but it calls the retire cancel endpoint. It is
        // reached from confirm mode 8, the commit button of the waiting notice.
        if (!isLoading) {
            isLoading = true;
            RxRequestApi.getInstance().retireCancel(id).subscribe(new ProgressSubscriber<BaseModel>(context, true) {
                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading = false;
                    openConfirmDialog(R.mipmap.ic_dialog_attention,
                            null,
                            baseModel.getMessage(),
                            null, "确定", 0, -1);

                    onRefresh();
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
     * 刷新页面
     */
    @Subscriber(tag = "mRefreshOrder", mode = ThreadMode.POST)
    private void mRefresh(String pageType) {
        // Runs for EventBus posts tagged "mRefreshOrder". ThreadMode.POST delivers them on the
        // posting thread, and onRefresh's guards then decide whether a reload starts.
        onRefresh();
    }

    // 重写刷新方法
    @Override
    public void onRefresh() {
        // A refresh asked for while one is already pending, or while another request runs, is
        // dropped; in the latter case the spinner stops, and that request's success reloads the page.
        if (!isRefresh && !isLoading) {
            isRefresh = true;
            initData();
        } else if (!isRefresh) {
            // When a refresh is already pending, the spinner is left running; the pending load's
            // onNext or onError clears it.
            mRefresh.setRefreshing(false);
        }
    }

    // 确认弹框  1，取消租赁，2，退租，8，取消退租，9，上报丢失
    private void openConfirmDialog(Integer imgResources, String titleStr, String descStr, String cancelStr,
                                   String commitStr, Integer type, int statusMode) {
        // The listener is attached only when the dialog is first built. Later calls go through
        // setDescStr, so routing always depends on the statusMode that ConfirmDialog hands back to
        // doConfirm.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(context, imgResources, titleStr, descStr, cancelStr, commitStr, type, statusMode);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm(int statusMode) {
                    // 点击确定
                    confirmDialog.dismiss();
                    // With no order loaded, confirming does nothing beyond closing the dialog.
                    // Modes outside 1, 2, 8 and 9, such as -1, also only close it.
                    if (orderEntity != null) {
                        if (statusMode == 1) {
                            initCancelData(orderEntity.getId());
                        } else if (statusMode == 2) {
                            initRetireData(orderEntity.getId());
                        } else if (statusMode == 8) {
                            initCancelRetireData(orderEntity.getId());
                        } else if (statusMode == 9) {
                            initLoseData(orderEntity.getId());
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
            confirmDialog.setDescStr(imgResources, titleStr, descStr, cancelStr, commitStr, type, statusMode);
        }
        // If the dialog is already visible, only its content changes and show is not called again.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate, so no EventBus post or broadcast reaches a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(wxPayBroadcastReceiver);
        super.onDestroy();
    }

    // 选择支付方式弹框
    private void openChooseDialog(List<PayTypeEntity> entityList, int statusMode, String payment_no, String amount) {
        // Same build-once pattern as the confirm dialog. The only caller passes statusMode 0
        // together with the payment number and amount of the last bill.
        if (payChooseDialog == null) {
            payChooseDialog = new PayChooseDialog(context, entityList, statusMode, payment_no, amount);
            payChooseDialog.setCanceledOnTouchOutside(false);
            payChooseDialog.setOnSelectListener(new PayChooseDialog.OnClickSelectListener() {
                @Override
                public void onClick(int position, PayTypeEntity dialogEntity, int statusMode, String payment_no) {
                    payChooseDialog.dismiss();

                    // The chosen method's code and the payment number go to PayAndAuthUtils with
                    // this activity. Only a reported success reloads the order; dispose and
                    // failure leave the page unchanged.
                    PayAndAuthUtils.getInstance().payMothed(activity, dialogEntity.getCode(), payment_no).setOnPayResultListener(new PayAndAuthUtils.OnPayAndAuthResultListener() {
                        @Override
                        public void succeed(String result) {
                            onRefresh(); // 支付成功，刷新页面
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

    // 微信支付结果广播接收器
    class WXPayBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an exact "success" extra counts as paid. Any other value, or a missing extra,
            // shows the failure toast. On success, onRefresh's guards still apply, so the reload
            // may be dropped if another request is running.
            String result = intent.getStringExtra("result");
            if ("success".equals(result)) {
                ToastUtils.showToast(context, "支付成功");
                onRefresh();// 重新获取详情信息
            } else {
                ToastUtils.showToast(context, "支付失败");
            }

        }

    }
}
