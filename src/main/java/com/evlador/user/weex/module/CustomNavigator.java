/*
 * Weex JS module that turns navigation requests from script into Android activity launches and
 * app-wide actions such as login, logout and closing screens. goRemote and goRemoteFull parse the
 * passed JSON into WeexPageParams and start their page activity in one of two ways: directly, or,
 * when preLoad is set, by first rendering the bundle in a new WXSDKInstance and starting the
 * activity only once that instance's view exists. A preloaded page is handed over through the
 * static preloadedPages map, keyed by page name, which is filled before the activity starts.
 * goLocal maps fixed route names to native screens or IntentHelper helpers, and the remaining
 * methods act on the activity stack through AppManager.
 */
package com.evlador.user.weex.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obdavex.library.util.KLoger;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.evlador.user.common.AppManager;
import com.evlador.user.model.BatteryInfoBean;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.ui.LoginActivity;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.SettingActivity;
import com.evlador.user.ui.ShopDetailActivity;
import com.evlador.user.ui.WeexPageActivity;
import com.evlador.user.ui.WeexPageFullActivity;
import com.evlador.user.utils.AuthWXUtils;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.weex.model.WeexPageModel;
import com.evlador.user.weex.model.WeexPageParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomNavigator extends WXModule {

    /**
     * Static, so it outlives this module instance; each preload replaces the whole map, so it
     * holds at most the page from the most recent preload, keyed by its WeexPageParams name.
     */
    public static HashMap<String, WeexPageModel> preloadedPages;

    /**
     * Opens a page in WeexPageFullActivity with the parsed params as the "params" extra. With
     * preLoad off the activity starts at once; with preLoad on it starts inside onViewCreated, so
     * the page is never opened before its view is stored. Neither success nor failure is invoked
     * on either path.
     */
    @JSMethod
    public void goRemoteFull(JSONObject obj, final JSCallback success, final JSCallback failure) {
        KLoger.e("======-跳转数据   --params" + obj.toJSONString());
        // Round-trips through a JSON string so fastjson binds the script object onto
        // WeexPageParams fields; keys that match no field are ignored.
        final WeexPageParams weexPageParams = JSON.parseObject(obj.toJSONString(), WeexPageParams.class);
        // Requires the Weex instance to have been created with an Activity context; any other
        // Context makes this cast throw ClassCastException.
        final Activity activity = (Activity) mWXSDKInstance.getContext();
        if (weexPageParams.isPreLoad()) {
            preloadedPages = new HashMap<String, WeexPageModel>();
            final WeexPageModel pageModel = new WeexPageModel();
            pageModel.instance = new WXSDKInstance(activity);
            pageModel.instance.setBundleUrl(weexPageParams.getUrl());
            pageModel.url = weexPageParams.getUrl();
            // Registered before rendering starts so every callback of the render below reaches
            // this listener.
            pageModel.instance.registerRenderListener(new IWXRenderListener() {
                @Override
                public void onViewCreated(WXSDKInstance instance, View view) {
                    pageModel.view = view;
                    // The model is stored before the activity is started, so it is already in the
                    // map when the new activity is created.
                    preloadedPages.put(weexPageParams.getName(), pageModel);
                    Intent intent = new Intent(activity, WeexPageFullActivity.class);
                    intent.putExtra("params", weexPageParams);
                    activity.startActivity(intent);
                }

                @Override
                public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
                    KLoger.d("--onRenderSuccess-");
                }

                @Override
                public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
                    KLoger.d("--onRefreshSuccess-");
                }

                @Override
                public void onException(WXSDKInstance instance, String errCode, String msg) {
                    KLoger.d("--onException- " + msg);
                }
            });

            // Render options carry the bundle URL and a query with preLoad "true", marking this
            // render as a preload for the page script.
            Map<String, Object> options = new HashMap<>();
            options.put("bundleUrl", weexPageParams.getUrl());
            JSONObject props = new JSONObject();
            props.put("preLoad", "true");
            options.put("query", props);
            // Asynchronous append render; the page name is reused as the instance's page name, and
            // null passes no initial data.
            pageModel.instance.renderByUrl(weexPageParams.getName(), weexPageParams.getUrl(), options, null, WXRenderStrategy.APPEND_ASYNC);
        } else {
            Intent intent = new Intent(activity, WeexPageFullActivity.class);
            intent.putExtra("params", weexPageParams);
            activity.startActivity(intent);
        }
    }

    /**
     * Same flow as goRemoteFull, but both branches start WeexPageActivity instead of the
     * full-screen activity.
     */
    @JSMethod
    public void goRemote(JSONObject obj, final JSCallback success, final JSCallback failure) {
        KLoger.e("======-跳转数据   --params" + obj.toJSONString());
        final WeexPageParams weexPageParams = JSON.parseObject(obj.toJSONString(), WeexPageParams.class);
        final Activity activity = (Activity) mWXSDKInstance.getContext();
        if (weexPageParams.isPreLoad()) {
            preloadedPages = new HashMap<String, WeexPageModel>();
            final WeexPageModel pageModel = new WeexPageModel();
            pageModel.instance = new WXSDKInstance(activity);
            pageModel.url = weexPageParams.getUrl();
            pageModel.instance.registerRenderListener(new IWXRenderListener() {
                @Override
                public void onViewCreated(WXSDKInstance instance, View view) {
                    KLoger.d("--onViewCreated-");
                    pageModel.view = view;
                    preloadedPages.put(weexPageParams.getName(), pageModel);
                    Intent intent = new Intent(activity, WeexPageActivity.class);
                    intent.putExtra("params", weexPageParams);
                    activity.startActivity(intent);
                }

                @Override
                public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
                    KLoger.d("--onRenderSuccess-");
                }

                @Override
                public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
                    KLoger.d("--onRefreshSuccess-");
                }

                @Override
                public void onException(WXSDKInstance instance, String errCode, String msg) {
                    KLoger.d("--onException- " + msg);
                }
            });

            Map<String, Object> options = new HashMap<>();
            options.put("bundleUrl", weexPageParams.getUrl());
            JSONObject props = new JSONObject();
            props.put("preLoad", "true");
            options.put("query", props);
            pageModel.instance.renderByUrl(weexPageParams.getName(), weexPageParams.getUrl(), options, null, WXRenderStrategy.APPEND_ASYNC);
        } else {
            KLoger.e("进行跳转页面--->>>>>>");
            Intent intent = new Intent(activity, WeexPageActivity.class);
            intent.putExtra("params", weexPageParams);
            activity.startActivity(intent);
        }
    }

    /**
     * Routes a fixed route name to a native screen. Routes that build an Intent (login, setting,
     * shop) report success and then start it with the whole query attached as the "data" extra;
     * routes handled by IntentHelper open their own screen and only report success. A null or
     * unknown url reports false through failure. Example: url "shop" with query {"id":"42"} starts
     * ShopDetailActivity with extras id "42" and data set to the query.
     */
    @JSMethod
    public void goLocal(String url, JSONObject query, JSCallback success, JSCallback failure) {
        if (url == null) {
            failure.invoke(false);
            return;
        }
        Intent intent = null;
        switch (url) {
            case "login":
                // Clears the stored user before the login screen opens, so this route also signs
                // the user out.
                UserInfoEntity.getInstance().reset();
                intent = new Intent(mWXSDKInstance.getContext(), LoginActivity.class);
                break;
            case "setting":
                intent = new Intent(mWXSDKInstance.getContext(), SettingActivity.class);
                break;
            case "lease_protocol": {
                IntentHelper.gotoWebView(mWXSDKInstance.getContext(), "code", "front_app_protocol");
                break;
            }
            case "insure_protocol": {
                IntentHelper.gotoWebView(mWXSDKInstance.getContext(), "code", "front__insure_protocol");
                break;
            }
            case "help_center_detail": {
                // The help_center_detail, shop, select_store and photo routes read from query
                // without a null check, so these routes require the caller to pass one.
                String type = query.getString("type");
                String params = query.getString("params");
                IntentHelper.gotoWebView(mWXSDKInstance.getContext(), type, params);
                break;
            }
            case "shop": {
                String id = query.getString("id");
                intent = new Intent(mWXSDKInstance.getContext(), ShopDetailActivity.class);
                intent.putExtra("id", id);
                break;
            }
            case "chat": {
                IntentHelper.gotoYSFAct(mWXSDKInstance.getContext());
                break;
            }
            case "select_store": {
                JSONObject object = query.getJSONObject("batteryInfo");
                BatteryInfoBean batteryInfoBean = JSONObject.parseObject(object.toJSONString(), BatteryInfoBean.class);
                IntentHelper.gotoSelectStoreAct(mWXSDKInstance.getContext(), batteryInfoBean);
                break;
            }
            case "photo": {
                JSONArray jsonArray = query.getJSONArray("images");
                List<String> images = JSONObject.parseArray(jsonArray.toJSONString(), String.class);
                // getIntValue returns 0 when "pos" is absent, so the photo viewer then opens at
                // the first image.
                int pos = query.getIntValue("pos");
                IntentHelper.gotoPhotoAct(mWXSDKInstance.getContext(), images, pos);
                break;
            }
            default:
                failure.invoke(false);
                return;
        }
        // intent stays null for routes that already launched through IntentHelper; both branches
        // report true.
        if (intent != null) {
            if (query != null) {
                intent.putExtra("data", query);
            }
            success.invoke(true);
            mWXSDKInstance.getContext().startActivity(intent);
        } else {
            success.invoke(true);
        }
    }

    /**
     * Shows the map location screen and then finishes every other activity AppManager tracks.
     * MapLocActivity is launched only when AppManager has none tracked, so an existing instance is
     * reused rather than duplicated.
     */
    @JSMethod
    public void goMapLoc() {
        Log.e("TEST77", "goMapLoc");
        Context context = mWXSDKInstance.getContext();
        if (AppManager.getAppManager().findActivity(MapLocActivity.class) == null) {
            Log.e("TEST77", "NO loc");
            IntentHelper.gotoMapLoc(context);
        }
        AppManager.getAppManager().finishOthersActivity(MapLocActivity.class);
    }

    @JSMethod
    public void gotoLogin() {
        Activity activity = (Activity) mWXSDKInstance.getContext();
        IntentHelper.gotoLogin(activity);
        AppManager.getAppManager().finishActivity();
    }

    /**
     * force and both callbacks are not used; the login screen opens unconditionally, then
     * AppManager.finishActivity() runs.
     */
    @JSMethod
    public void toLogin(Boolean force, JSCallback success, JSCallback failure) {
        Intent intent = new Intent(mWXSDKInstance.getContext(), LoginActivity.class);
        mWXSDKInstance.getContext().startActivity(intent);
        AppManager.getAppManager().finishActivity();
    }

    /**
     * Full sign-out: removes the authorization through AuthWXUtils, clears the user singleton,
     * blanks the saved "account" preference, opens login and finishes every activity AppManager
     * tracks. UserModule.logout reuses this method.
     */
    @JSMethod
    public void logout() {
        Context context = mWXSDKInstance.getContext();
        AuthWXUtils authWXUtils = new AuthWXUtils(null);
        authWXUtils.removeAuthorize();
        UserInfoEntity.getInstance().reset();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("account", "");
        // commit writes synchronously, so the blank account is saved before the activity stack is
        // torn down.
        editor.commit();
        IntentHelper.gotoLogin(context);
        AppManager.getAppManager().finishAllActivity();
    }

    /**
     * Finishes the activity that hosts this Weex instance.
     */
    @JSMethod
    public void closePage() {
        if (mWXSDKInstance == null) {
            Log.e("TEST36", "mWXSDKInstance NULL");
        }
        if (mWXSDKInstance.getContext() == null) {
            Log.e("TEST36", "mWXSDKInstance getContext NULL");
        }
        Activity activity = (Activity) mWXSDKInstance.getContext();
        activity.finish();
    }

    /**
     * Closes the scan screen if AppManager tracks it. The class is looked up by name at runtime;
     * if the lookup fails, the error is logged and nothing is finished.
     */
    @JSMethod
    public void destroyScan() {
        KLoger.e("--关闭扫描--");
        Class clzz = null;
        try {
            String scanAty = "com.evlador.user.ui.ScanActivity";
            clzz = Class.forName(scanAty);
        } catch (ClassNotFoundException e) {
            KLoger.e("--获取class失败--");
            e.printStackTrace();
        }
        if (clzz != null) {
            AppManager.getAppManager().finishActivity(clzz);
        }
    }

    /**
     * Only a WeexPageActivity host receives the title; in any other host activity the call does
     * nothing.
     */
    @JSMethod
    public void setTitle(String title) {
        Activity activity = (Activity) mWXSDKInstance.getContext();
        if (activity instanceof WeexPageActivity) {
            WeexPageActivity weexPageActivity = (WeexPageActivity) activity;
            weexPageActivity.setTitle(title);
        }
    }

}
