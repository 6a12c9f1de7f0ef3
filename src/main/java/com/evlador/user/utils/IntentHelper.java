/*
 * Opens each screen of the app from one place: every method builds an explicit Intent, attaches
 * extras under string keys, and starts the target activity. The receiving activity must read the
 * same keys. Some entry points first call hasUser, which treats a stored user with a non-null
 * token as logged in, and send everyone else to gotoLogin instead. The weex page, weex mine, user
 * center, scan and customer-service methods do this. Methods that take an Activity and use
 * startActivityForResult deliver the outcome to the caller's onActivityResult under the request
 * code used here. gotoAdAct falls back to the location screen when there is no ad, and gotoSplash
 * restarts the flow by finishing every activity AppManager tracks.
 */
package com.evlador.user.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.obdavex.library.util.KLoger;
import com.obdavex.library.witget.img.ImagePagerActivity;
import com.m7.imkfsdk.KfStartHelper;
import com.evlador.user.common.AppManager;
import com.evlador.user.model.BatteryInfoBean;
import com.evlador.user.model.BootstrapEntity;
import com.evlador.user.model.LeaseCommitEntity;
import com.evlador.user.model.ScanEntity;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.ui.ADActivity;
import com.evlador.user.ui.AccountActivity;
import com.evlador.user.ui.AddressSelectActivity;
import com.evlador.user.ui.AppraiseActivity;
import com.evlador.user.ui.AreaCityActivity;
import com.evlador.user.ui.BalanceDetailActivity;
import com.evlador.user.ui.ChangeParamsActivity;
import com.evlador.user.ui.ChangePhoneActivity;
import com.evlador.user.ui.ClipImageActivity;
import com.evlador.user.ui.ContinueOrderActivity;
import com.evlador.user.ui.CouponActivity;
import com.evlador.user.ui.ExchangeActivity;
import com.evlador.user.ui.ExchangeOrderActivity;
import com.evlador.user.ui.FirstLoadActivity;
import com.evlador.user.ui.GenerateOrderActivity;
import com.evlador.user.ui.GoodServiceShopActivity;
import com.evlador.user.ui.HistoryOrderActivity;
import com.evlador.user.ui.InputCodeActivity;
import com.evlador.user.ui.LoginActivity;
import com.evlador.user.ui.MapActivity;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.MessageListActivity;
import com.evlador.user.ui.MinePhoneActivity;
import com.evlador.user.ui.OrderActivity;
import com.evlador.user.ui.PhotoViewActivity;
import com.evlador.user.ui.ScanActivity;
import com.evlador.user.ui.ScanResultActivity;
import com.evlador.user.ui.SelectShopActivity;
import com.evlador.user.ui.SettingActivity;
import com.evlador.user.ui.ShopDetailActivity;
import com.evlador.user.ui.SplashActivityNew;
import com.evlador.user.ui.UserCenterActivity;
import com.evlador.user.ui.UserInfoActivity;
import com.evlador.user.ui.VerifiedActivity;
import com.evlador.user.ui.WalletActivity;
import com.evlador.user.ui.WebViewActivity;
import com.evlador.user.ui.WeexMineActivity;
import com.evlador.user.ui.WeexPageActivity;
import com.evlador.user.ui.WithdrawActivity;
import com.evlador.user.weex.model.WeexPageParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 跳转及参数传递 统一管理
 *
 */
public class IntentHelper {

    /**
     * 跳转到启动页面
     *
     * @param context
     */
    public static void gotoSplash(Context context) {
        Intent intent = new Intent(context, SplashActivityNew.class);
        // NEW_TASK allows starting from a non-activity context. CLEAR_TOP means that if the splash
        // screen is already in the stack, the activities above it are removed instead of a second
        // copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // 结束所有activity
        AppManager.getAppManager().finishAllActivity();
    }


    /**
     * 跳转到登录页面
     */
    public static void gotoLogin(Context context) {
        // Debug log only. Unlike the gated methods, this starts the login screen unconditionally
        // and can be called whether or not a token is stored.
        KLoger.d("---开始进行登陆操作->>>>");
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * 开屏图界面
     */
    public static void gotoFirstLoadAct(Context context) {
        Intent intent = new Intent(context, FirstLoadActivity.class);
        context.startActivity(intent);
    }

    /**
     * 图片预览界面
     */
    public static void gotoPhotoAct(Context context, List<String> images, int pos) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        // "current" is the index shown first and "images" is the whole list. The cast to
        // Serializable fails with ClassCastException at runtime unless the List passed is a
        // serializable implementation such as ArrayList.
        intent.putExtra("current", pos);
        intent.putExtra("images", (Serializable) images);
        // overridePendingTransition only affects the transition when called right after
        // startActivity, so these two steps must stay in this order. Casting context to Activity
        // means passing an application or service context throws ClassCastException.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim
                .fade_out);
    }

    /**
     * 启动广告
     */
    public static void gotoAdAct(Context context, BootstrapEntity bootstrapEntity) {
        // A null entity or an empty image path means there is nothing to show. The method then
        // goes straight to the location screen, so the launch flow continues in either case.
        if (bootstrapEntity == null || InputFormatUtils.isEmpty(bootstrapEntity.getPath())) {
            gotoMapLoc(context);
        } else {
            Intent intent = new Intent(context, ADActivity.class);
            // The whole entity travels under "adImage", so BootstrapEntity must be Serializable or
            // Parcelable for this putExtra overload to exist.
            intent.putExtra("adImage", bootstrapEntity);
            context.startActivity(intent);
        }

    }

    /**
     * The request code is fixed at 1000, so the caller's onActivityResult must test for 1000 to
     * pick up the selected address. distance is passed as an int extra.
     */
    public static void gotoAddressSelectAct(Activity activity, int distance) {
        Intent intent = new Intent(activity, AddressSelectActivity.class);
        intent.putExtra("distance", distance);
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * 定位
     */
    public static void gotoMapLoc(Context context) {
        Intent intent = new Intent(context, MapLocActivity.class);
        context.startActivity(intent);
    }

    /**
     * 定位界面
     */
    public static void gotoMap(Context context, String from) {
        Intent intent = new Intent(context, MapActivity.class);
        // The from string is handed over unchanged under "from". MapActivity alone decides what it
        // means.
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * 优质商家页
     */
    public static void gotoGoodShop(Context context) {
        Intent intent = new Intent(context, GoodServiceShopActivity.class);
        context.startActivity(intent);
    }

    /**
     * 商家详情页
     */
    public static void gotoShopDetail(Context context, String id) {
        Intent intent = new Intent(context, ShopDetailActivity.class);
        // The shop id goes under key "id", which is the only extra ShopDetailActivity receives
        // from here.
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * 地区选择
     */
    public static void gotoAreaCity(Context context) {
        Intent intent = new Intent(context, AreaCityActivity.class);
        context.startActivity(intent);
    }

    /**
     * weex页面
     */
    public static void gotoWeexPage(Context context, WeexPageParams weexPageParams) {
        // Login gate. Without a stored token the weex page is not opened and the login screen
        // appears instead, with weexPageParams dropped.
        if (hasUser()) {
            Intent intent = new Intent(context, WeexPageActivity.class);
            intent.putExtra("params", weexPageParams);
            // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context, such as the
            // application context, without startActivity failing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            gotoLogin(context);
        }

    }

    /**
     * weex页面 不需要登录操作
     */
    public static void gotoWeexPageNotLogin(Context context, WeexPageParams weexPageParams) {
        // Same Intent as gotoWeexPage but without the hasUser check, so the page opens whether or
        // not a token is stored.
        Intent intent = new Intent(context, WeexPageActivity.class);
        intent.putExtra("params", weexPageParams);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * weex 我的界面
     */
    public static void gotoWeexMine(Context context, WeexPageParams weexPageParams) {
        // Unlike gotoWeexPage, no FLAG_ACTIVITY_NEW_TASK is added, so the context passed here
        // should be an Activity.
        if (hasUser()) {
            Intent intent = new Intent(context, WeexMineActivity.class);
            intent.putExtra("params", weexPageParams);
            context.startActivity(intent);
        } else {
            gotoLogin(context);
        }

    }

    /**
     * 跳转到网页
     *
     * @param context
     */
    public static void gotoWebView(Context context, String type, String params) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // Both values are plain strings passed through untouched. WebViewActivity interprets type
        // and params itself, so any new type value must also be handled there.
        intent.putExtra("type", type);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }

    /*
    跳转到图片详情
     */
    public static void skipLookImgAty(Context context, ArrayList<String> imageList, int position) {
        // This library viewer uses the keys "image_urls" and "image_index", not the "images" and
        // "current" keys used by gotoPhotoAct. The ArrayList is passed directly because it is
        // already Serializable.
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", imageList);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    /**
     * 拨打电话
     *
     * @param context
     * @param phone
     */
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent();
        // ACTION_CALL places the call at once instead of opening the dialer, so the app needs the
        // CALL_PHONE permission or startActivity throws SecurityException. The number is appended
        // to "tel:"; for example, "12345" becomes "tel:12345".
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        context.startActivity(intent);

    }

    /**
     * 跳转剪切图片界面
     */
    public static void gotoClipImageAct(Activity activity, String imagePath, int code) {
        // The caller chooses the request code, so the same code must be checked in the caller's
        // onActivityResult to receive the clipped image.
        Intent intentClip = new Intent(activity, ClipImageActivity.class);
        intentClip.putExtra("imagePath", imagePath);
        activity.startActivityForResult(intentClip, code);
    }


    /**
     * 跳转个人中心界面
     */
    public static void gotoUserCenterAct(Context context) {
        // Login gate: the user center opens only when hasUser finds a token. Otherwise the login
        // screen is shown.
        if (hasUser()) {
            Intent intent = new Intent(context, UserCenterActivity.class);
            context.startActivity(intent);
        } else {
            gotoLogin(context);
        }
    }

    /**
     * 跳转个人资料
     */
    public static void gotoUserInfoAct(Context context) {
        // Starts without a hasUser check, as do the settings, wallet, contact and change-phone
        // methods below. Any login requirement must be met by the caller.
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转设置
     */
    public static void gotoSettingAct(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转我的钱包
     */
    public static void gotoWalletAct(Context context) {
        Intent intent = new Intent(context, WalletActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转联系我界面
     */
    public static void gotoMinePhoneAct(Context context) {
        Intent intent = new Intent(context, MinePhoneActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转修改手机号码界面
     */
    public static void gotoChangePhoneAct(Context context) {
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        context.startActivity(intent);
    }


    /**
     * 跳转订单界面
     */
    public static void gotoOrderAct(Context context, String order_id) {
        Intent intent = new Intent(context, OrderActivity.class);
        // Several order screens below (exchange, return, continue, appraise, scan result) all
        // receive the order id under the same key "order_id".
        intent.putExtra("order_id", order_id);
        context.startActivity(intent);
    }

    /**
     * 跳转换电
     */
    public static void gotoExchangeAct(Context context, String order_id) {
        Intent intent = new Intent(context, ExchangeActivity.class);
        intent.putExtra("order_id", order_id);
        context.startActivity(intent);
    }

    /**
     * 跳转还电界面
     */
    public static void gotoExchangeOrderAct(Context context, String order_id) {
        Intent intent = new Intent(context, ExchangeOrderActivity.class);
        intent.putExtra("order_id", order_id);
        context.startActivity(intent);
    }

    /**
     * 跳转生成订单
     */
    public static void gotoGenerateOrderAct(Context context, LeaseCommitEntity leaseCommitEntity,
                                            List<ScanEntity> scanEntities) {
        Intent intent = new Intent(context, GenerateOrderActivity.class);
        intent.putExtra("leaseCommitEntity", leaseCommitEntity);
        // scanEntities is cast to Serializable just like the images list in gotoPhotoAct, so a
        // non-serializable List implementation fails at runtime.
        intent.putExtra("scanEntities", (Serializable) scanEntities);
        context.startActivity(intent);
    }

    /**
     * 跳转换电
     */
    public static void gotoScanAct(Activity activity) {
        // Login gate. The extra "type" is set to "main" for ScanActivity, which receives no other
        // extra from this method.
        if (hasUser()) {
            Intent intent = new Intent(activity, ScanActivity.class);
            intent.putExtra("type", "main");
            activity.startActivity(intent);
        } else {
            gotoLogin(activity);
        }

    }

    /**
     * 跳转附近有电的门店选择
     */
    public static void gotoSelectStoreAct(Context context, BatteryInfoBean batteryInfo) {
        Intent intent = new Intent(context, SelectShopActivity.class);
        // The battery details go under "batteryInfo", so BatteryInfoBean must be Serializable or
        // Parcelable.
        intent.putExtra("batteryInfo", batteryInfo);
        context.startActivity(intent);
    }

    /**
     * 跳转到客服系统
     */
    public static void gotoYSFAct(Context context) {
        if (hasUser()) {
            // The chat helper is built from AppManager's current activity, not from the context
            // argument. That activity must be an AppCompatActivity or the cast throws. The context
            // is used only for the login fallback.
            KfStartHelper helper = new KfStartHelper((AppCompatActivity) AppManager.getAppManager().currentActivity());
            // hasUser has just confirmed that read() returns a user with a token, so the nickname
            // and id passed to initSdkChat come from that same stored entity.
            UserInfoEntity userInfoEntity = UserInfoEntity.getInstance().read();
            helper.initSdkChat("YOUR_ACCESS_ID", userInfoEntity.getNickname(), userInfoEntity.getId());
        } else {
            gotoLogin(context);
        }
    }

    /**
     * 跳转换电界面
     */
    public static void gotoInputCodeAct(Activity activity) {
        Intent intent = new Intent(activity, InputCodeActivity.class);
        // Request code ScanActivity.SCAN_INPUT_CODE must match the check in the caller's onActivityResult.
        activity.startActivityForResult(intent, ScanActivity.SCAN_INPUT_CODE);
    }

    /**
     * 跳转扫码结果界面
     */
    public static void gotoScanResultAct(Context context, String order_id, ScanEntity scanBattery) {
        Intent intent = new Intent(context, ScanResultActivity.class);
        // Both the order id and the scanned battery entity go to the result screen. ScanEntity
        // must be Serializable or Parcelable.
        intent.putExtra("order_id", order_id);
        intent.putExtra("battery", scanBattery);
        context.startActivity(intent);

    }


    public static void gotoContinueOrderAct(Context context, String order_id) {
        Intent intent = new Intent(context, ContinueOrderActivity.class);
        intent.putExtra("order_id", order_id);
        context.startActivity(intent);
    }

    public static void gotoAppraiseAct(Context context, String order_id) {
        Intent intent = new Intent(context, AppraiseActivity.class);
        intent.putExtra("order_id", order_id);
        context.startActivity(intent);
    }

    public static void gotoHistoryOrderAct(Context context) {
        Intent intent = new Intent(context, HistoryOrderActivity.class);
        context.startActivity(intent);
    }

    public static void gotoMessageListAct(Context context) {
        Intent intent = new Intent(context, MessageListActivity.class);
        context.startActivity(intent);
    }

    public static void gotoChangeParamsAct(Activity activity, int code, int params, String resultStr) {
        // The int params travels under "paramsCode", not "params", and resultStr under
        // "resultStr". The code argument is the request code for the result.
        Intent intent = new Intent(activity, ChangeParamsActivity.class);
        intent.putExtra("paramsCode", params);
        intent.putExtra("resultStr", resultStr);
        activity.startActivityForResult(intent, code);
    }

    public static void gotoVerifiedAct(Context context) {
        Intent intent = new Intent(context, VerifiedActivity.class);
        context.startActivity(intent);
    }

    public static void gotoCouponAct(Context context) {
        Intent intent = new Intent(context, CouponActivity.class);
        context.startActivity(intent);
    }

    public static void gotoBalanceDetail(Context context) {
        Intent intent = new Intent(context, BalanceDetailActivity.class);
        context.startActivity(intent);
    }

    public static void gotoAccountAct(Context context) {
        Intent intent = new Intent(context, AccountActivity.class);
        context.startActivity(intent);
    }

    public static void gotoAccountAct(Activity activity, boolean isChoose) {
        Intent intent = new Intent(activity, AccountActivity.class);
        // isChoose is set only on this overload, so AccountActivity opened via the one-argument
        // method receives no "isChoose" extra.
        intent.putExtra("isChoose", isChoose);
        // Request code WithdrawActivity.BANK_CHOOSE_CODE. Only this overload expects a result; the
        // one-argument version is a plain start.
        activity.startActivityForResult(intent, WithdrawActivity.BANK_CHOOSE_CODE);
    }

    public static void gotoWithdrawAct(Context context, String totalMoney) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        // The amount is passed as a string, not a number, under "totalMoney".
        intent.putExtra("totalMoney", totalMoney);
        context.startActivity(intent);
    }

    /**
     * 手机上面是否有存有user信息
     *
     * @return true 用户已登录
     */
    public static boolean hasUser() {
        // read() may return null when nothing is stored. A stored user whose token is null also
        // counts as not logged in, so both cases send the gated methods to gotoLogin.
        UserInfoEntity userInfoEntity = UserInfoEntity.getInstance().read();
        if (userInfoEntity == null || userInfoEntity.getToken() == null) {
            return false;
        } else {
            return true;
        }
    }


}
