/*
 * Shows whether the user has an Alipay and a WeChat account bound, and lets them bind, unbind or,
 * in choose mode, pick one. Bind state comes from the stored UserInfoEntity in setViewContent,
 * which is also an EventBus subscriber so other screens can trigger a redraw. A tap on an unbound
 * row starts third-party authorization, whose result leads to a bind request. A long press on a
 * bound row opens a shared confirm dialog, whose confirm leads to an unbind request. All four
 * requests share the isLoading guard and, on success, post refresh events to other screens instead
 * of changing the stored user record here.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.AuthWXUtils;
import com.evlador.user.utils.PayAndAuthUtils;
import com.evlador.user.view.ConfirmDialog;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class AccountActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Kept so the anonymous listeners, subscribers and handler can pass the activity as a Context
     * without qualifying this.
     */
    private Context context = this;
    /**
     * Replaced on every setViewContent call; the tap and long-press handlers test its bind flags,
     * so they act on the state as of the last refresh.
     */
    private UserInfoEntity userInfoEntity;
    /**
     * Created lazily on the first unbind prompt and reused afterwards, with only its content and
     * mode swapped.
     */
    private ConfirmDialog confirmDialog;
    private AuthWXUtils authWXUtils;//微信第三方操作工具类

    private TextView titleText;
    private ImageView backImg;

    private LinearLayout alipayLayout, wechatLayout;
    private TextView alipayAccountText, wechatAccountText;
    private TextView alipayStatusTx, wechatStatusTx;
    private ImageView alipayAddImg, wechatAddImg;

    private boolean isInit = false;
    /**
     * Read once from the isChoose intent extra, false when absent. In choose mode a tap on a bound
     * row returns it as the result, and long-press unbinding is disabled.
     */
    private boolean isChoose;//是否是选择模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Registration makes setViewContent reachable through the viewRefreshAccount tag; it is
        // paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        isChoose = getIntent().getBooleanExtra("isChoose",false);
        titleText = findViewById(R.id.accountUI_titleTx);
        backImg = findViewById(R.id.accountUI_backImg);
        alipayLayout = findViewById(R.id.accountUI_alipayLayout);
        alipayAccountText = findViewById(R.id.accountUI_alipayAccountText);
        alipayStatusTx = findViewById(R.id.accountUI_alipayStatusTx);
        alipayAddImg = findViewById(R.id.accountUI_alipayAddImg);
        wechatLayout = findViewById(R.id.accountUI_wechatLayout);
        wechatAccountText = findViewById(R.id.accountUI_wechatAccountText);
        wechatStatusTx = findViewById(R.id.accountUI_wechatStatusTx);
        wechatAddImg = findViewById(R.id.accountUI_wechatAddImg);

        titleText.setText("我的账户");
        backImg.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        alipayLayout.setOnLongClickListener(this);
        wechatLayout.setOnLongClickListener(this);
        // Fills the status labels at start by the same path an EventBus post takes; the argument
        // is not used.
        setViewContent("");

        // The handler is passed in so authorization results come back as messages to mHandler; it
        // is set here, before any tap can reach authorize.
        authWXUtils = new AuthWXUtils(mHandler);
    }

    //设置页面内容
    @Subscriber(mode = ThreadMode.POST, tag = "viewRefreshAccount")
    private void setViewContent(String pageType) {
        // Only the literal "0" shows unbound, so any other flag value, including null, shows
        // bound, while the tap and long-press handlers treat only "1" as bound.
        userInfoEntity = UserInfoEntity.getInstance().read();
        //设置支付宝
        if ("0".equals(userInfoEntity.getBind_alipay())) {
            alipayStatusTx.setText("未绑定");
        } else {
            alipayStatusTx.setText("已绑定");
        }
        //设置微信
        if ("0".equals(userInfoEntity.getBind_wechat())) {
            wechatStatusTx.setText("未绑定");
        } else {
            wechatStatusTx.setText("已绑定");
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.accountUI_alipayLayout) {
            // The last argument, 2 here and 1 for WeChat, becomes the dialog's statusMode, which
            // later selects which cancel request runs.
            if ("1".equals(userInfoEntity.getBind_alipay()) && !isChoose) {
                //判断是否绑定支付宝，已经绑定则弹出解绑
                openConfirmDialog(R.mipmap.ic_dialog_attention, null,
                        "您否确定解绑支付宝授权", "取消", "确定", 2, 2);
            }
        } else if (v.getId() == R.id.accountUI_wechatLayout) {
            if ("1".equals(userInfoEntity.getBind_wechat()) && !isChoose){
                //判断是否绑定微信，已经绑定则弹出解绑
                openConfirmDialog(R.mipmap.ic_dialog_attention, null,
                        "您是否确定解绑微信授权", "取消", "确定", 2, 1);
            }
        }
        // Returning false leaves the event unconsumed, so the tap handler also runs on release;
        // for a bound row outside choose mode that handler does nothing, so only the dialog
        // appears.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accountUI_backImg://返回
                finishMine();
                break;
            case R.id.accountUI_alipayLayout://支付宝
                // A bound row acts only in choose mode; outside it the tap does nothing, so
                // unbinding is reachable only by long press.
                if ("1".equals(userInfoEntity.getBind_alipay())) {
                    //点击支付宝返回支付宝账户
                    if(isChoose){
                        Intent intent = new Intent();
                        // The accountType values are 2 for Alipay and 3 for WeChat. The result
                        // code is Activity.RESULT_OK.
                        intent.putExtra("accountType",2);
                        setResult(RESULT_OK,intent);
                        finishMine();
                    }
                } else {
                    // The success result string goes straight to the bind request as the Alipay
                    // auth code; cancellation and failure do nothing, leaving the row unchanged.
                    PayAndAuthUtils.getInstance().oauthAlipay(this)
                             .setOnPayResultListener(new PayAndAuthUtils.OnPayAndAuthResultListener() {
                                 @Override
                                 public void succeed(String result) {
                                     //支付宝授权成功操作
                                     initAlipayAccountBind(result);
                                 }

                                 @Override
                                 public void dispose() {
                                 }

                                 @Override
                                 public void failure() {
                                 }
                             });
                }
                break;
            case R.id.accountUI_wechatLayout://微信
                if ("1".equals(userInfoEntity.getBind_wechat())) {
                    //点击微信返回微信账户
                    if (isChoose){
                        Intent intent = new Intent();
                        intent.putExtra("accountType",3);
                        setResult(RESULT_OK,intent);
                        finishMine();
                    }
                } else {
                    // No request is made here; the outcome arrives later in mHandler, which starts
                    // the bind on success.
                    authWXUtils.authorize();
                }
                break;
        }
    }

    /**
     * One flag guards all four bind and unbind requests, so while any is in flight a second call
     * of any kind is dropped, not queued. Both onNext and onError clear it.
     */
    private boolean isLoading;//防重加载

    /**
     * 绑定微信授权
     */
    private void initWechatAccountBind(String openid) {
        if (!isLoading) {
            isLoading = true;
            RxRequestApi.getInstance()
                    .wechatAccountBind(openid)
                    .subscribe(new ProgressSubscriber<BaseModel>(context) {
                        @Override
                        public void onNext(BaseModel baseModel) {
                            isLoading = false;
                            // Success only notifies other screens; this screen's labels change
                            // only when a viewRefreshAccount post reaches setViewContent.
                            EventBus.getDefault().post("", "mRefreshUserCenter");//刷新我的页面
                            EventBus.getDefault().post("", "mRefreshWallet");//刷新我的钱包页面
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The base error handling runs first, then the flag is cleared so the
                            // user can retry after seeing the error.
                            super.onError(e);
                            isLoading = false;
                            ErrorUils.httpError(e, context, null);
                        }
                    });
        }
    }

    /**
     * 取消绑定微信请求
     */
    private void initWechatAccountCancel() {
        if (!isLoading) {
            isLoading = true;
            RxRequestApi.getInstance()
                    .wechatAccountCancel()
                    .subscribe(new ProgressSubscriber<BaseModel>(context) {
                        @Override
                        public void onNext(BaseModel baseModel) {
                            isLoading = false;
                            // Unlike the bind calls, the unbind calls show the server's message on
                            // success.
                            ToastUtils.showToast(context, baseModel.getMessage());
                            EventBus.getDefault().post("", "mRefreshUserCenter");//刷新我的页面
                            EventBus.getDefault().post("", "mRefreshWallet");//刷新我的钱包页面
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
     * 绑定支付宝授权
     */
    private void initAlipayAccountBind(String auth_code) {
        if (!isLoading) {
            isLoading = true;
            RxRequestApi.getInstance()
                    .alipayAccountBind(auth_code)
                    .subscribe(new ProgressSubscriber<BaseModel>(context) {
                        @Override
                        public void onNext(BaseModel baseModel) {
                            isLoading = false;
                            EventBus.getDefault().post("", "mRefreshUserCenter");//刷新我的页面
                            EventBus.getDefault().post("", "mRefreshWallet");//刷新我的钱包页面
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
     * 取消绑定支付宝请求
     */
    private void initAlipayAccountCancel() {
        if (!isLoading) {
            isLoading = true;
            RxRequestApi.getInstance()
                    .alipayAccountCancel()
                    .subscribe(new ProgressSubscriber<BaseModel>(context) {
                        @Override
                        public void onNext(BaseModel baseModel) {
                            isLoading = false;
                            ToastUtils.showToast(context, baseModel.getMessage());
                            EventBus.getDefault().post("", "mRefreshUserCenter");//刷新我的页面
                            EventBus.getDefault().post("", "mRefreshWallet");//刷新我的钱包页面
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

    //弹出解绑弹窗
    private void openConfirmDialog(Integer imgResources, String titleStr, String descStr, String cancelStr,
                                   String commitStr, Integer type, int statusMode) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(context, imgResources, titleStr, descStr, cancelStr, commitStr, type, statusMode);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm(int statusMode) {
                    // The dialog's statusMode argument is used, not the value captured when this
                    // listener was built, because the listener is built once and the captured
                    // value would stay that of the first prompt; 1 cancels WeChat and 2 cancels
                    // Alipay.
                    if (statusMode == 1) {
                        initWechatAccountCancel();
                    } else if (statusMode == 2) {
                        initAlipayAccountCancel();
                    }
                    // The dialog is dismissed right after the request starts, without waiting for
                    // its result.
                    confirmDialog.dismiss();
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
            // Reuse path: the existing dialog and listener stay, and only the icon, texts, type
            // and statusMode are replaced.
            confirmDialog.setDescStr(imgResources, titleStr, descStr, cancelStr, commitStr, type, statusMode);
        }
        // Skips show when the dialog is already visible, so a repeated long press does not show it
        // twice.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * 微信授权结果消息
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //授权成功
                case 1:
                    Log.e("TEST102", "openid:" + msg.obj);
                    // For what 1, obj must be a String or this cast throws.
                    initWechatAccountBind((String) msg.obj);
                    break;
                //操作取消
                case 2:
                    ToastUtils.showToast(context, "取消绑定");
                    break;
            }
        }
    };

    //销毁
    @Override
    protected void onDestroy() {
        // Unregistering first stops EventBus posts from reaching setViewContent while the views
        // are torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Messages still queued for the handler are removed so none is delivered after the
        // activity is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
