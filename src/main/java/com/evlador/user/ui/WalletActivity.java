/*
 * Shows the user's wallet. On creation it binds the views, wires click handling and requests
 * wallet data, then fills the balance, deposit, reserve, coupon count and account-binding text
 * from the response. The loaded WalletEntity and the isAuth flag read alongside it steer later
 * clicks, so the account and withdraw entries act on whatever the last successful load left. While
 * the activity is registered with EventBus, from onCreate to onDestroy, a post tagged
 * mRefreshWallet triggers a reload. The dialogs for the verification states are built on first use
 * and reused after that.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.model.WalletEntity;
import com.evlador.user.model.WalletResultEntity;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.view.ConfirmDialog;
import com.evlador.user.weex.model.WeexPageParams;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 钱包
 */

public class WalletActivity extends BaseActivity implements View.OnClickListener {
    private Context context = this;
    private ImageView serviceIv;  //联系客服
    private ImageView backImg;
    private TextView balanceTx;
    private TextView oldBatteryTv;
    private TextView prepareTx;
    private LinearLayout balanceDetailLayout;
    private TextView introduce_tv;

    private LinearLayout accountLayout;
    private TextView accountTx;

    private LinearLayout couponLayout;
    private TextView couponCountTx;

    private Button withdrawButton;

    /**
     * Null until the first successful load; the withdraw click does nothing while it is null.
     */
    private WalletEntity walletEntity;

    /**
     * Set from the cached user info on each successful load. "0" and "2" divert the account click
     * to a dialog; anything else, including null, opens the account page.
     */
    private String isAuth;  //是否认证

    private  ConfirmDialog messageDialog;  //信息弹窗

    private  ConfirmDialog authDialog;  //实名认证弹窗

    private boolean isRefresh = true;

    /**
     * Guards initData against overlapping requests; it is set before subscribing and cleared in
     * both onNext and onError.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        // Paired with the unregister in onDestroy; while registered, onRefreshWallet receives
        // posts tagged mRefreshWallet.
        EventBus.getDefault().register(this);

        serviceIv = findViewById(R.id.service_iv);
        backImg = findViewById(R.id.walletUI_backImg);
        balanceTx = findViewById(R.id.walletUI_balanceTx);
        oldBatteryTv = findViewById(R.id.walletUI_old_batteryTx);
        prepareTx = findViewById(R.id.walletUI_prepareTx);
        accountLayout = findViewById(R.id.walletUI_accountLayout);
        accountTx = findViewById(R.id.walletUI_accountTx);
        couponLayout = findViewById(R.id.walletUI_couponLayout);
        couponCountTx = findViewById(R.id.walletUI_couponCountTx);
        withdrawButton = findViewById(R.id.walletUI_withdrawButton);
        balanceDetailLayout = findViewById(R.id.balance_detail_ll);
        introduce_tv = findViewById(R.id.wallet_introduce_tv);
        serviceIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.gotoYSFAct(WalletActivity.this);
            }
        });
        backImg.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        balanceDetailLayout.setOnClickListener(this);
        introduce_tv.setOnClickListener(this);

        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case  R.id.balance_detail_ll:
                IntentHelper.gotoBalanceDetail(context);
                break;
            case R.id.walletUI_accountLayout:
                // Before any data arrives isAuth is null, so neither check matches and the account
                // page opens directly; isAuth "0" shows the verification dialog with a go-verify
                // button, and "2" shows the under-review notice.
                if (("0").equals(isAuth)) {   //未进行身份证验证
                    String msgStr = "您还未进行实名认证，请您先完成实名认证";
                    openAuthDialog(msgStr);
                } else if (("2").equals(isAuth)) { //信息正在被审核
                    String msgStr = "您的实名认证正在审核中，请等待审核";
                    openMessageDialog(msgStr);
                } else {
                    IntentHelper.gotoAccountAct(context);
                }
                break;
            case R.id.walletUI_backImg:
                this.finishMine();
                break;
            case R.id.walletUI_couponLayout: //优惠劵
                //跳转到weex
                WeexPageParams weexPageParams = new WeexPageParams();
                weexPageParams.setName("coupons");
                weexPageParams.setBar("0");
                weexPageParams.setTitle("优惠券");
                weexPageParams.setUrl("https://weex.rental-app.example/app/coupons/index.weex");
                IntentHelper.gotoWeexPage(this,weexPageParams);
                break;
            case R.id.walletUI_withdrawButton:
                // The balance string is passed on unchanged, so this button has no effect until a
                // load has set walletEntity.
                if (walletEntity != null) {
                    try {
                        double balance = Double.parseDouble(walletEntity.getBalance());
                    } catch (Exception e) {
                    }
                    IntentHelper.gotoWithdrawAct(context, walletEntity.getBalance());
                }
                break;
            case R.id.wallet_introduce_tv:
                IntentHelper.gotoWebView(this,"code","user_money");
                break;
        }

    }

    /**
     * 获取钱包数据
     */
    private void initData() {
        // Because the call returns early while a request is in flight, repeated refresh events
        // collapse into at most one outstanding call.
        if(isLoading)
            return;
        isLoading = true;
        RxRequestApi.getInstance().userWallet().subscribe(new ProgressSubscriber<WalletResultEntity>(context) {
            @Override
            public void onNext(WalletResultEntity walletResultEntity) {
                // walletEntity is replaced first so that later clicks see the new values, and
                // isAuth is re-read from the stored user info rather than from this response. The
                // coupon text is the count plus the unit 张; for example, a count of 3 shows 3张.
                walletEntity = walletResultEntity.getData();
                isAuth = UserInfoEntity.getInstance().read().getIs_auth();
                //余额
                balanceTx.setText(walletEntity.getFree_balance());
                //旧电池服务费
                oldBatteryTv.setText(walletEntity.getDeposit());
                //备用金
                prepareTx.setText(walletEntity.getExtra_balance());
                //优惠券
                couponCountTx.setText(walletEntity.getCoupon_num() + "张");

                // Only the exact string "0" shows the unbound label; any other count, for example
                // "2", shows the bound label.
                if (walletEntity.getAccount_num().equals("0"))
                    accountTx.setText("未绑定");
                else
                    accountTx.setText("已绑定");
                isLoading = false;
                isRefresh = false;
            }

            @Override
            public void onError(Throwable e) {
                // The superclass handles its own error path first; isLoading is then cleared so
                // that a later refresh can retry, and ErrorUils reports the failure.
                super.onError(e);
                isLoading = false;
                isRefresh = false;
                ErrorUils.httpError(e, context, null);
            }
        });
    }

    /**
     * The string payload is ignored; each matching post just calls initData, which returns early
     * while a load is running.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "mRefreshWallet")
    private void onRefreshWallet(String pageType) {
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /*
     * 实名认证弹出框
     */
    private void openAuthDialog(String msgStr) {
        // Built once, so msgStr only fills the first build and later calls reuse the existing
        // dialog and its text; taps outside the dialog do not dismiss it.
        if (authDialog == null) {
            authDialog = new ConfirmDialog(context, R.mipmap.ic_dialog_attention, "实名认证",
                    msgStr, "", "去认证", 1, 0);
            authDialog.setCanceledOnTouchOutside(false);
            authDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

                @Override
                public void doConfirm(int statusMode) {
                    // Confirm dismisses before navigating to the verification screen; cancel and
                    // close only dismiss.
                    authDialog.dismiss();
                    IntentHelper.gotoVerifiedAct(context);
                }

                @Override
                public void doCancel() {
                    authDialog.dismiss();
                }

                @Override
                public void doClose() {
                    authDialog.dismiss();
                }
            });
        }

        // Checking isShowing first means repeated taps do not call show on a dialog that is
        // already visible.
        if (!authDialog.isShowing()) {
            authDialog.show();
        }
    }

    /*
     * 审核弹出框
     */
    private void openMessageDialog(String msgStr) {
        // Follows the same build-once pattern as openAuthDialog, but every button only dismisses,
        // so this dialog is informational and leads nowhere.
        if (messageDialog == null) {
            messageDialog = new ConfirmDialog(context, R.mipmap.ic_dialog_attention, "实名认证",
                    msgStr, "", "去认证", 1, 0);
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

                @Override
                public void doConfirm(int statusMode) {
                    messageDialog.dismiss();
                }

                @Override
                public void doCancel() {
                    messageDialog.dismiss();
                }

                @Override
                public void doClose() {
                    messageDialog.dismiss();
                }
            });
        }

        if (!messageDialog.isShowing()) {
            messageDialog.show();
        }
    }
}
