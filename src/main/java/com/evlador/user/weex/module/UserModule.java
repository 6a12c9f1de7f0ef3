/*
 * Weex module that exposes the signed-in user, the saved location and device metrics to script.
 * Most getters run synchronously off the UI thread and read the stored user through
 * UserInfoEntity.getInstance().read(), where a null entity means no user is stored. Location
 * values come from the "tagName_info" preferences, logout delegates to CustomNavigator, and
 * updateUser refreshes the user before it answers.
 */
package com.evlador.user.weex.module;

import android.Manifest;
import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obdavex.library.util.KSharedPUtil;
import com.m7.imkfsdk.utils.StatusBarUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.evlador.user.model.DeviceInfo;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.utils.ScreenUtils;

import java.util.List;

public class UserModule extends WXModule {

    @JSMethod(uiThread = false)
    public JSONObject getUserInfo() {
        UserInfoEntity userInfoEntity = UserInfoEntity.getInstance().read();
        JSONObject object = null;
        if (userInfoEntity != null) {
            String userString = JSON.toJSONString(userInfoEntity);
            object = JSON.parseObject(userString);
        }
        return object;
    }

    @JSMethod(uiThread = false)
    public boolean isLogin() {
        UserInfoEntity userInfoEntity = UserInfoEntity.getInstance().read();
        return userInfoEntity != null;
    }

    @JSMethod
    public void logout(final JSCallback jsCallback) {
        // Reuses CustomNavigator's logout by giving a new instance this module's Weex instance;
        // jsCallback is never invoked.
        CustomNavigator navigator = new CustomNavigator();
        navigator.mWXSDKInstance = mWXSDKInstance;
        navigator.logout();
    }

    @JSMethod(uiThread = false)
    public String getToken() {
        UserInfoEntity userInfoEntity = UserInfoEntity.getInstance().read();
        return userInfoEntity != null ? userInfoEntity.getToken() : null;
    }

    @JSMethod(uiThread = false)
    public String getProvince() {
        return KSharedPUtil.readString(mWXSDKInstance.getContext(), "tagName_info", "province");
    }

    @JSMethod(uiThread = false)
    public String getProvinceCity() {
        String city = KSharedPUtil.readString(mWXSDKInstance.getContext(), "tagName_info", "tagName");
        String province = KSharedPUtil.readString(mWXSDKInstance.getContext(), "tagName_info", "province");
        // Province comes first and city second, joined with no separator.
        return province+city;
    }

    @JSMethod(uiThread = false)
    public String getCity() {
        return KSharedPUtil.readString(mWXSDKInstance.getContext(), "tagName_info", "tagName");
    }

    @JSMethod
    public void updateUser(final JSCallback jsCallback) {
        // Answers through getUserInfo once the refresh completes, so the callback sees whatever
        // the refresh stored.
        UserInfoEntity.readUserNewInfo(new UserInfoEntity.OnUserLoadLister() {
            @Override
            public void onCompleted(UserInfoEntity userInfoEntity) {
                jsCallback.invoke(getUserInfo());
            }
        });
    }

    /**
     * The call is placed only after the runtime CALL_PHONE permission is granted; if it is denied
     * nothing happens and script is not told.
     */
    @JSMethod
    public void call(final String mobile) {
        AndPermission.with(mWXSDKInstance.getContext())
                .runtime()
                .permission(Manifest.permission.CALL_PHONE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        IntentHelper.callPhone(mWXSDKInstance.getContext(), mobile);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                    }
                })
                .start();
    }

    @JSMethod(uiThread = false)
    public DeviceInfo getStatusBarHeight() {
        Activity activity = (Activity) mWXSDKInstance.getContext();
        DeviceInfo deviceInfo = new DeviceInfo();
        int statusHeight = StatusBarUtil.getStatusBarHeight(activity);
        // The title bar height is a fixed 48dp converted to pixels, for example 144 px at a
        // density of 3.0; both returned heights are in pixels.
        int titleHeight = ScreenUtils.dp2px(activity, 48.0F);
        deviceInfo.setStatusHeight(statusHeight);
        deviceInfo.setTitleHeight(titleHeight);
        return deviceInfo;
    }
}
