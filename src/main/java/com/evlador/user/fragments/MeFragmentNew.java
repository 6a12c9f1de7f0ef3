/*
 * Builds the user-center screen. `initView` binds the views, registers with `EventBus` and wires
 * clicks and the ad banner. `lazyLoad`, pull-to-refresh and the `"mRefreshUserCenter"` event each
 * fire five independent requests: user info, wallet, order counts, center banner ads and
 * unread-message count. Each request's callback updates only its own views. Only the user-info and
 * wallet callbacks turn off the refresh spinner. Clicks open native activities directly or open
 * Weex pages through `IntentHelper` with a fresh `WeexPageParams`. `onResume` re-reads order
 * counts, and `onDestroy` unregisters from `EventBus`.
 */
package com.evlador.user.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.obdavex.library.util.KSharedPUtil;
import com.evlador.user.R;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.jpush.ReceiverHelper;
import com.evlador.user.model.AdEntityNew;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.MessageCountBean;
import com.evlador.user.model.OrderNumBean;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.model.UserInfoResultEntity;
import com.evlador.user.model.WalletResultEntity;
import com.evlador.user.ui.FeedBackActivity;
import com.evlador.user.ui.MyCommentActivity;
import com.evlador.user.ui.MyJoinActivity;
import com.evlador.user.ui.VerifiedActivity;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.view.CustomRoundImageView;
import com.evlador.user.weex.model.WeexPageParams;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MeFragmentNew extends LazyFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * The unpaid, unfix and effect text views are count badges that `getOrderNum` shows or hides;
     * `balance_tv`, `depositTv` and `prepareTv` are filled by `getWalletInfo`.
     */
    private TextView authTv, nick_name_tv, balance_tv, prepareTv, depositTv, unpaid_tv, unfix_tv, effect_tv, expired_tv, order_more_tv;
    private ImageView message_iv;
    private ImageView user_header_iv;
    private RelativeLayout order_fix_rl, order_unpaid_rl, order_effect_rl, order_expired_rl;
    private LinearLayout my_join_ll, my_comment_ll, feed_back_ll, invite_ll, coupon_ll;
    private LinearLayout helpCenter_ll;
    private LinearLayout my_wallet_ll;
    private LinearLayout top_info_ll;
    private ImageView setting_iv;
    /**
     * Rebuilt from scratch on every click that opens a Weex page, so no settings carry over from
     * one navigation to the next.
     */
    private WeexPageParams weexPageParams;

    private BGABanner banner;

    private View red_point_v;

    private SwipeRefreshLayout refreshLayout;


    @Override
    protected void initView(Bundle savedInstanceState) {
        // Registration here is paired with `unregister` in `onDestroy`; between them, posts tagged
        // `"mRefreshUserCenter"` or `"updateMsg"` reach the `@Subscriber` methods below.
        EventBus.getDefault().register(this);

        refreshLayout = findViewById(R.id.refreshLayout);
        top_info_ll = findViewById(R.id.top_info_ll);
        my_wallet_ll = findViewById(R.id.my_wallet_ll);
        my_join_ll = findViewById(R.id.my_join_ll);
        my_comment_ll = findViewById(R.id.my_comment_ll);
        feed_back_ll = findViewById(R.id.feed_back_ll);
        user_header_iv = findViewById(R.id.user_header_iv);
        nick_name_tv = findViewById(R.id.nick_name_tv);
        balance_tv = findViewById(R.id.balance_tv);
        depositTv = findViewById(R.id.oldPriceTv);
        prepareTv = findViewById(R.id.prepare_tv);
        authTv = findViewById(R.id.auth_tv);
        message_iv = findViewById(R.id.bar_message_iv);
        red_point_v = findViewById(R.id.red_point_v);
        order_more_tv = findViewById(R.id.order_more_tv);
        order_fix_rl = findViewById(R.id.order_fix_rl);
        order_unpaid_rl = findViewById(R.id.order_unpaid_rl);
        order_effect_rl = findViewById(R.id.order_effect_rl);
        order_expired_rl = findViewById(R.id.order_expired_rl);
        unpaid_tv = findViewById(R.id.unPaid_tv);
        unfix_tv = findViewById(R.id.unFix_tv);
        effect_tv = findViewById(R.id.effect_tv);
        expired_tv = findViewById(R.id.expired_tv);
        helpCenter_ll = findViewById(R.id.helpercenter_ll);
        invite_ll = findViewById(R.id.me_invite_ll);
        coupon_ll = findViewById(R.id.coupon_ll);
        setting_iv = findViewById(R.id.setting_iv);

        // The settings icon, top info block and wallet row use their own anonymous listeners, so
        // they never pass through the `onClick` switch.
        setting_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.gotoSettingAct(getActivity());
            }
        });

        top_info_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.gotoUserInfoAct(getActivity());
            }
        });

        banner = findViewById(R.id.banner);
        banner.setAspectRatio(5);

        banner.setAdapter(new BGABanner.Adapter<CustomRoundImageView, AdEntityNew>() {
            @Override
            public void fillBannerItem(BGABanner banner, CustomRoundImageView itemView, @Nullable AdEntityNew model, int position) {
                // Each banner slot shows its ad's picture through Glide with animation turned off.
                Glide.with(mActivity)
                        .load(model.getPicture())
                        .dontAnimate()
                        .into(itemView);
            }
        });

        banner.setDelegate(new BGABanner.Delegate<CustomRoundImageView, AdEntityNew>() {
            @Override
            public void onBannerItemClick(BGABanner banner, CustomRoundImageView itemView, @Nullable AdEntityNew model, int position) {
                // Only ads that carry an action react to a tap; the action is handed to
                // `ReceiverHelper.sliderType` for dispatch.
                if (model.getAction() != null)
                    ReceiverHelper.sliderType(mActivity, model.getAction());
            }
        });

        refreshLayout.setColorSchemeResources(R.color.themeColor);
        // A pull gesture calls `onRefresh`, which reruns all five requests.
        refreshLayout.setOnRefreshListener(this);
        // Views registered with `this` are dispatched by id in `onClick` below.
        my_join_ll.setOnClickListener(this);
        my_comment_ll.setOnClickListener(this);
        feed_back_ll.setOnClickListener(this);
        order_more_tv.setOnClickListener(this);
        order_fix_rl.setOnClickListener(this);
        order_unpaid_rl.setOnClickListener(this);
        order_effect_rl.setOnClickListener(this);
        order_expired_rl.setOnClickListener(this);
        coupon_ll.setOnClickListener(this);
        invite_ll.setOnClickListener(this);
        helpCenter_ll.setOnClickListener(this);
        message_iv.setOnClickListener(this);
        my_wallet_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.gotoWalletAct(getActivity());
            }
        });
        authTv.setOnClickListener(this);
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_me;
    }

    @Override
    protected void lazyLoad() {
        // The spinner is shown before the requests start. Only `getUserInfo` and `getWalletInfo`
        // turn it off, on either success or error, so it stops at whichever of the two finishes
        // first.
        refreshLayout.setRefreshing(true);
        getUserInfo();
        getWalletInfo();
        getOrderNum();
        getCenterBanner();
        getRedCount();
    }

    /**
     * Shows the red dot only when the unread total is above zero. For example, a total of 3 shows
     * it and 0 hides it; a null model or null data also hides it.
     */
    private void getRedCount() {
        RxRequestApi.getInstance().getRedDotCount().subscribe(
                new ProgressSubscriber<BaseModel<MessageCountBean>>(mActivity, false) {
                    @Override
                    public void onNext(BaseModel<MessageCountBean> messageCountBaseModel) {
                        if (messageCountBaseModel != null && messageCountBaseModel.getData() != null) {
                            if (messageCountBaseModel.getData().getTotal() > 0) {
                                red_point_v.setVisibility(View.VISIBLE);
                            } else {
                                red_point_v.setVisibility(View.GONE);
                            }

                        } else {
                            red_point_v.setVisibility(View.GONE);
                        }
                    }
                }
        );
    }

    private void getOrderNum() {
        // The stored user must exist and have a token before the count request is sent; otherwise
        // the badges keep whatever state they already had.
        UserInfoEntity userInfoEntity = UserInfoEntity.getInstance().read();

        if (userInfoEntity != null && userInfoEntity.getToken() != null) {
            RxRequestApi.getInstance().getOrderNum().subscribe(
                    new ProgressSubscriber<BaseModel<OrderNumBean>>(mActivity, false) {
                        @Override
                        public void onNext(BaseModel<OrderNumBean> orderNumBeanBaseModel) {
                            // When data is null, all badges are left unchanged. Otherwise each
                            // badge shows its count only when the count is positive: for example,
                            // `un_pay_num` 2 shows "2", and 0 hides the badge.
                            if (orderNumBeanBaseModel.getData() != null) {
                                if (orderNumBeanBaseModel.getData().getUn_pay_num() > 0) {
                                    unpaid_tv.setVisibility(View.VISIBLE);
                                    // Prefixing `""` turns the int into a `String`, so
                                    // `setText(CharSequence)` is called instead of `setText(int)`,
                                    // which would treat the number as a resource id.
                                    unpaid_tv.setText("" + orderNumBeanBaseModel.getData().getUn_pay_num());
                                } else {
                                    unpaid_tv.setVisibility(View.GONE);
                                }
                                if (orderNumBeanBaseModel.getData().getUn_install_num() > 0) {
                                    unfix_tv.setVisibility(View.VISIBLE);
                                    unfix_tv.setText("" + orderNumBeanBaseModel.getData().getUn_install_num());
                                } else {
                                    unfix_tv.setVisibility(View.GONE);
                                }
                                if (orderNumBeanBaseModel.getData().getValid_num() > 0) {
                                    effect_tv.setVisibility(View.VISIBLE);
                                    effect_tv.setText("" + orderNumBeanBaseModel.getData().getValid_num());
                                } else {
                                    effect_tv.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
            );
        }
    }

    private void getCenterBanner() {
        //缓存地理位置信息
        String area_id = KSharedPUtil.readString(mActivity, "location_info", "area_id", "0");

        // The ads are fetched for the stored area and the `"user_myMiddle"` slot.
        RxRequestApi.getInstance().getAd(area_id, "user_myMiddle").subscribe(
                new ProgressSubscriber<BaseModel<List<AdEntityNew>>>(mActivity, false) {

                    @Override
                    public void onNext(BaseModel<List<AdEntityNew>> listBaseModel) {
                        // Auto-play is on only when there is more than one item, so a single
                        // banner does not cycle onto itself. Null data (no ads) empties the banner.
                        if (listBaseModel.getData() != null && listBaseModel.getData().size() > 1) {
                            banner.setAutoPlayAble(true);
                        } else {
                            banner.setAutoPlayAble(false);
                        }
                        banner.setData(R.layout.custom_banner_layout, listBaseModel.getData(), null);
                    }
                }
        );
    }

    private void getWalletInfo() {

        RxRequestApi.getInstance().userWallet().subscribe(
                new ProgressSubscriber<WalletResultEntity>(this.getActivity(), false) {

                    @Override
                    public void onNext(WalletResultEntity walletResultEntity) {
                        if (walletResultEntity != null && walletResultEntity.getData() != null) {
                            // The server values are set as they arrive, with no formatting.
                            balance_tv.setText(walletResultEntity.getData().getFree_balance());
                            depositTv.setText(walletResultEntity.getData().getDeposit());
                            prepareTv.setText(walletResultEntity.getData().getExtra_balance());
                        }
                        // The spinner is turned off on every response, including one with no data.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.setRefreshing(false);
                    }
                }
        );
    }

    private void getUserInfo() {
        RxRequestApi.getInstance().userInfo().subscribe(
                new ProgressSubscriber<UserInfoResultEntity>(this.getActivity(), false) {

                    @Override
                    public void onNext(UserInfoResultEntity userInfoResultEntity) {
                        // The spinner is turned off on every response, before the null check.
                        refreshLayout.setRefreshing(false);
                        if (userInfoResultEntity != null && userInfoResultEntity.getData() != null) {
                            // The token is read before `reset()` and set back onto the refreshed
                            // entity, so the saved user keeps its token while every other field
                            // comes from the server.
                            String token = UserInfoEntity.getInstance().read().getToken();
                            UserInfoEntity.getInstance().reset();
                            UserInfoEntity.getInstance().setUserInfoVo(userInfoResultEntity.getData()).setToken(token);
                            UserInfoEntity.getInstance().save();

                            // Both posts carry an empty payload; they serve only as tagged signals
                            // for other subscribers to redraw account and user-info views.
                            EventBus.getDefault().post("", "viewRefreshAccount");
                            EventBus.getDefault().post("", "viewRefreshUserInfo");

                            // If the avatar fails to load, the default avatar image is shown
                            // instead.
                            Glide.with(MeFragmentNew.this.getActivity()).load(userInfoResultEntity.getData().getAvatar()).dontAnimate().error(R.mipmap.avatar_default_login).into(user_header_iv);
                            // `TextUtils.isEmpty` is true for both null and `""`, so a user
                            // without a nickname is shown by mobile number.
                            if (TextUtils.isEmpty(userInfoResultEntity.getData().getNickname())) {
                                nick_name_tv.setText(userInfoResultEntity.getData().getMobile());
                            } else {
                                nick_name_tv.setText(userInfoResultEntity.getData().getNickname());
                            }
                            authTv.setText(userInfoResultEntity.getData().getIs_auth_text());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.setRefreshing(false);
                    }
                }
        );
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_message_iv:
                // The message list needs a signed-in user; otherwise the login screen opens.
                if (IntentHelper.hasUser()) {
                    IntentHelper.gotoMessageListAct(mActivity);
                } else {
                    IntentHelper.gotoLogin(mActivity);
                }
                break;
            case R.id.helpercenter_ll:
                // Each Weex entry builds new params with a page name, a title and a page URL, then
                // hands them to `IntentHelper.gotoWeexPage`.
                weexPageParams = new WeexPageParams();
                weexPageParams.setName("helpCenter");
                weexPageParams.setTitle("帮助中心");
                weexPageParams.setUrl("https://user-weex.example/app/helpCenter/index.weex");
                IntentHelper.gotoWeexPage(mActivity, weexPageParams);
                break;
            case R.id.me_invite_ll:
                weexPageParams = new WeexPageParams();
                weexPageParams.setName("invite");
                weexPageParams.setTitle("邀请好友");
                weexPageParams.setUrl("https://user-weex.example/app/invite/index.weex");
                IntentHelper.gotoWeexPage(mActivity, weexPageParams);
                break;
            case R.id.coupon_ll:
                weexPageParams = new WeexPageParams();
                weexPageParams.setName("coupons");
                // Only the coupon page and the order page set the bar flag to `"0"`.
                weexPageParams.setBar("0");
                weexPageParams.setTitle("优惠券");
                weexPageParams.setUrl("https://user-weex.example/app/coupons/index.weex");
                IntentHelper.gotoWeexPage(mActivity, weexPageParams);
                break;
            case R.id.auth_tv:
                getActivity().startActivity(new Intent(getActivity(), VerifiedActivity.class));
                break;
            case R.id.my_join_ll:
                getActivity().startActivity(new Intent(getActivity(), MyJoinActivity.class));
                break;
            case R.id.my_comment_ll:
                getActivity().startActivity(new Intent(getActivity(), MyCommentActivity.class));
                break;
            case R.id.feed_back_ll:
                getActivity().startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
            // Each button maps to an order tab index: more is 0, unpaid 1, fix 2, effect 3 and
            // expired 4. Note that fix and unpaid are not in index order here.
            case R.id.order_more_tv://查看全部订单
                goOrder(0);
                break;
            case R.id.order_fix_rl://查看待安装订单
                goOrder(2);
                break;
            case R.id.order_unpaid_rl://查看待支付订单
                goOrder(1);
                break;
            case R.id.order_effect_rl://查看未到期订单
                goOrder(3);
                break;
            case R.id.order_expired_rl://查看已到期订单
                goOrder(4);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the order Weex page with query `{"index": n}` for n from 0 to 4; for example,
     * `goOrder(2)` sends `{"index":2}`. Any other value still opens the page, but with an empty
     * query object.
     */
    private void goOrder(int index) {
        weexPageParams = new WeexPageParams();
        weexPageParams.setName("myOrder");
        weexPageParams.setTitle("");
        weexPageParams.setBar("0");
        weexPageParams.setUrl("https://user-weex.example/app/myOrder/index.weex");

        JSONObject query = new JSONObject();
        switch (index) {
            case 0://全部订单
                query.put("index", 0);
                break;
            case 1://待支付订单
                query.put("index", 1);
                break;
            case 2://待安装
                query.put("index", 2);
                break;
            case 3://已生效
                query.put("index", 3);
                break;
            case 4://过期
                query.put("index", 4);
                break;
            default:
                break;
        }
        weexPageParams.setQuery(query);
        IntentHelper.gotoWeexPage(mActivity, weexPageParams);
    }

    @Override
    public void onRefresh() {
        // Runs the same five requests as `lazyLoad` but does not call `setRefreshing(true)`, since
        // the pull gesture already shows the spinner.
        getUserInfo();
        getWalletInfo();
        getOrderNum();
        getRedCount();
        getCenterBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order counts are re-read every time the fragment resumes, for example after returning
        // from an order page, so the badges stay current.
        getOrderNum();
    }

    /**
     * `POST` mode runs this on the posting thread; the `pageType` payload is ignored and a full
     * refresh is done.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "mRefreshUserCenter")
    private void mRefresh(String pageType) {
        onRefresh();
    }

    /**
     * `MAIN` mode delivers on the main thread; only the unread-message dot is re-fetched.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "updateMsg")
    private void updateMsg() {
        getRedCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here ends event delivery, so a destroyed fragment's views are no longer
        // touched by the refresh subscribers.
        EventBus.getDefault().unregister(this);
    }
}
