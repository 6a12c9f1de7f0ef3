/*
 * Shows the signed-in user's profile screen: it fetches user info over the network, stores it in
 * the shared UserInfoEntity singleton, then fills the avatar, phone, certification and balance
 * views from the stored copy. A request starts once in onCreate and again on pull-to-refresh or on
 * an EventBus post tagged "mRefreshUserCenter"; the isLoading and isRefresh flags gate these so
 * only one request runs at a time. Row clicks open other screens through IntentHelper, or open a
 * share dialog whose results come back through a listener and are posted to mHandler to be shown
 * as a toast.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

import com.bumptech.glide.Glide;
import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.model.UserInfoResultEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.utils.ScreenUtils;
import com.evlador.user.view.ShareDialog;

import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import rx.Subscription;

/**
 * 我的（主界面）
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Held as a field so the anonymous subscriber, dialog and handler below can use the activity
     * as their Context.
     */
    private Context context = this;
    /**
     * True while a user-info request is in flight; initData starts no new request until onNext or
     * onError clears it.
     */
    private boolean isLoading;
    /**
     * Starts true, so a pull or refresh event before the first response ends does nothing; both
     * result callbacks reset it to false.
     */
    private boolean isRefresh = true;
    /** The user-info request in flight, cancelled when the screen is destroyed. */
    private Subscription userInfoSubscription;

    private SwipeRefreshLayout mRefresh;
    private LinearLayout statusView;
    private ImageView backImg;
    private LinearLayout userInfoLayout;
    private ImageView certifiedArrowImg;
    private LinearLayout walletLayout;
    private LinearLayout leaseLayout;
    private LinearLayout serviceLayout;
    private LinearLayout inviteLayout;
    private LinearLayout settingLayout;
    private ImageView photoImg;
    private TextView phoneText;
    private LinearLayout certifiedLayout;
    private TextView certifiedText;
    private TextView balanceText;

    private ShareDialog shareDialog;
    /**
     * Share title, text, link and image passed to every platform by doShare.
     */
    public static String share_text = "JShare SDK支持主流社交平台、帮助开发者轻松实现社会化功能！";
    public static String share_title = " 欢迎使用极光社会化组件JShare";
    public static String share_imageurl = "http://img2.3lian.com/2014/f5/63/d/23.jpg";
    public static String share_url = "https://www.jiguang.cn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);

        // Registering here lets the tagged @Subscriber method receive posts; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);

        mRefresh = findViewById(R.id.userCenterUI_refreshLayout);
        statusView = findViewById(R.id.userCenterUI_statusView);
        backImg = findViewById(R.id.userCenterUI_backImg);
        userInfoLayout = findViewById(R.id.userCenterUI_userInfoLayout);
        photoImg = findViewById(R.id.userCenterUI_photoImg);
        phoneText = findViewById(R.id.userCenterUI_phoneText);
        certifiedLayout = findViewById(R.id.userCenterUI_certifiedLayout);
        certifiedText = findViewById(R.id.userCenterUI_certifiedText);
        certifiedArrowImg = findViewById(R.id.userCenterUI_certifiedArrowImg);
        walletLayout = findViewById(R.id.userCenterUI_walletLayout);
        balanceText = findViewById(R.id.userCenterUI_balanceText);
        leaseLayout = findViewById(R.id.userCenterUI_leaseLayout);
        serviceLayout = findViewById(R.id.userCenterUI_serviceLayout);
        inviteLayout = findViewById(R.id.userCenterUI_inviteLayout);
        settingLayout = findViewById(R.id.userCenterUI_settingLayout);

        // Sizes the spacer view to the status bar height, read through ScreenUtils.
        ViewGroup.LayoutParams statusParams = statusView.getLayoutParams();
        statusParams.height = ScreenUtils.getStatusBarHeight(context);

        mRefresh.setColorSchemeResources(R.color.themeColor);
        mRefresh.setOnRefreshListener(this);
        backImg.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        leaseLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userCenterUI_backImg: // 返回
                finishMine();
                break;
            case R.id.userCenterUI_userInfoLayout: // 个人信息
                IntentHelper.gotoUserInfoAct(context);
                break;
            case R.id.userCenterUI_walletLayout: // 钱包
                IntentHelper.gotoWalletAct(context);
                break;
            case R.id.userCenterUI_leaseLayout: // 订单
                IntentHelper.gotoOrderAct(context, null);
                break;
            case R.id.userCenterUI_inviteLayout: // 邀请好友
                openShareDialog();
                break;
            case R.id.userCenterUI_settingLayout: // 设置
                IntentHelper.gotoSettingAct(context);
                break;
        }
    }

    private void initData() {
        // Guard against duplicate requests: a second call while one is pending returns without
        // doing anything.
        if (!isLoading) {
            isLoading = true;
            // 请求数据
            userInfoSubscription = RxRequestApi.getInstance()
                    .userInfo()
                    .subscribe(new ProgressSubscriber<UserInfoResultEntity>(context, false) {
                        @Override
                        public void onNext(UserInfoResultEntity resultEntity) {
                            // Both flags are cleared before the UI work so a later pull or refresh
                            // event can start a new request.
                            isLoading = false;
                            isRefresh = false;
                            mRefresh.setRefreshing(false);
                            // 获取数据
                            UserInfoEntity entity = resultEntity.getData();
                            // 拼接该数据
                            entity.setToken(UserInfoEntity.getInstance().getToken());
                            // 保存数据
                            UserInfoEntity.getInstance().reset();
                            UserInfoEntity.getInstance()
                                    .setUserInfoVo(entity)
                                    .save();
                            // 刷新界面
                            EventBus.getDefault().post("", "viewRefreshUserInfo");
                            EventBus.getDefault().post("", "viewRefreshAccount");
                            EventBus.getDefault().post("", "mRefreshWallet");
                            // 设置界面
                            setViewContent();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The base handler runs first, then the flags are cleared and the
                            // spinner stopped just as on success, so a failed load can be retried
                            // by pulling again.
                            super.onError(e);
                            isLoading = false;
                            isRefresh = false;
                            mRefresh.setRefreshing(false);
                            ErrorUils.httpError(e, context, null);
                        }
                    });
        }
    }

    /**
     * Any EventBus post with this tag starts a refresh; POST mode runs it on the posting thread.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "mRefreshUserCenter")
    private void onRefreshUserCenter(String string) {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Only the first call after a finished request gets through; it sets isRefresh so repeated
        // pulls do not queue more requests.
        if (!isRefresh) {
            isRefresh = true;
            initData();
        }
    }

    private void setViewContent() {
        // Reads the saved copy rather than the response, so the views show what onNext just
        // stored.
        UserInfoEntity entity = UserInfoEntity.getInstance().read();
        // 用户头像
        Glide.with(context)
                .load(entity.getAvatar())
                .dontAnimate()
                .placeholder(R.mipmap.ic_person_head_01)
                .into(photoImg);
        // 用户手机号
        phoneText.setText(entity.getMobile());
        // 认证状态
        certifiedText.setText(entity.getIs_auth_text());
        // 用户余额
        balanceText.setText("余额" + entity.getBalance() + "元");
    }

    @Override
    protected void onDestroy() {
        // Unregistering and unsubscribing first keeps events and the network response from
        // touching views after destruction.
        EventBus.getDefault().unregister(this);
        if (userInfoSubscription != null) {
            userInfoSubscription.unsubscribe();
        }
        super.onDestroy();
        // Pending toast messages are dropped and mHandler is nulled, so share callbacks arriving
        // later see null and post nothing.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    private void openShareDialog() {
        // The dialog and its listener are built on the first open and reused for later ones.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(context);
            shareDialog.setCanceledOnTouchOutside(false);
            shareDialog.setClicklistener(new ShareDialog.ClickListenerInterface() {
                @Override
                public void doShare(int position) {
                    // Every platform gets the same parameters; only the platform name passed to
                    // share() depends on the position.
                    ShareParams params = new ShareParams();
                    params.setTitle(share_title);
                    params.setText(share_text);
                    params.setShareType(3);
                    params.setUrl(share_url);
                    params.setImageUrl(share_imageurl);
                    // Positions 1 to 4 pick the platform; any other position shares nothing but
                    // still closes the dialog.
                    if (position == 1) {
                        JShareInterface.share(QQ.Name, params, mPlatActionListener);
                    } else if (position == 2) {
                        JShareInterface.share(QZone.Name, params, mPlatActionListener);
                    } else if (position == 3) {
                        JShareInterface.share(Wechat.Name, params, mPlatActionListener);
                    } else if (position == 4) {
                        JShareInterface.share(WechatMoments.Name, params,
                                mPlatActionListener);
                    }
                    shareDialog.dismiss();
                }

                @Override
                public void doClose() {
                    shareDialog.dismiss();
                }
            });
        }
        // Skips show() when the dialog is already visible, so repeated taps do not stack it.
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    /**
     * Receives the share SDK's result callbacks and turns each into a message carrying toast text.
     */
    private PlatActionListener mPlatActionListener = new PlatActionListener() {

        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> data) {
            // Each callback checks mHandler because onDestroy sets it to null.
            if (mHandler != null) {
                Message message = mHandler.obtainMessage();
                message.obj = "分享成功";
                mHandler.sendMessage(message);
            }
        }

        @Override
        public void onError(Platform platform, int action, int errorCode,
                            Throwable error) {
            if (mHandler != null) {
                Message message = mHandler.obtainMessage();
                // The error text falls back to empty when no Throwable is given, followed by "---"
                // and the error code.
                message.obj = "分享失败:" + (error != null ? error.getMessage() : "") + "---" + errorCode;
                mHandler.sendMessage(message);
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            if (mHandler != null) {
                Message message = mHandler.obtainMessage();
                message.obj = "分享取消";
                mHandler.sendMessage(message);
            }

        }
    };

    /**
     * Runs on the thread that creates the activity, so each result is shown as a toast there
     * whatever thread the SDK calls back on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ToastUtils.showToast(context, (String) msg.obj);
        }
    };
}
