/*
 * Application entry point that keeps a static reference to itself, starts the push and share SDKs,
 * and registers the app's Weex modules and components so that Weex pages can call them. It also
 * reports whether the build is debuggable, and it creates the WeChat API object on the first
 * request.
 */
package com.evlador.user.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.evlador.user.weex.component.HtmlComponent;
import com.evlador.user.weex.component.WebViewComponent;
import com.evlador.user.weex.module.BindModule;
import com.evlador.user.weex.module.CustomAddressMap;
import com.evlador.user.weex.module.CustomDialogModule;
import com.evlador.user.weex.module.CustomEvent;
import com.evlador.user.weex.module.CustomLoading;
import com.evlador.user.weex.module.CustomMap;
import com.evlador.user.weex.module.CustomNavigator;
import com.evlador.user.weex.module.CustomScan;
import com.evlador.user.weex.module.FileModule;
import com.evlador.user.weex.module.PayModule;
import com.evlador.user.weex.module.UserModule;
import com.evlador.user.weex.view.WXMapComponent;
import com.taobao.weex.WXSDKEngine;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：推送、分享、Weex模块和组件的注册
 */
public class BaseApplication extends Application {

    /**
     * 微信开放平台的AppID：代码里没有，支付时的appid由服务端下发
     */
    public static final String WX_APP_ID = "";

    private static BaseApplication instance;
    private IWXAPI api;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance works for anything the SDK initialisations below trigger;
        // before onCreate it returns null.
        instance = this;
        JPushInterface.init(this);
        JShareInterface.init(this);
        registerWeex();
    }

    /**
     * Weex模块以类名（首字母小写）注册，组件以标签名注册
     */
    private void registerWeex() {
        // Weex JavaScript looks modules up by these exact strings through requireModule, so
        // renaming one breaks every page that uses it.
        WXSDKEngine.registerModule("bindModule", BindModule.class);
        WXSDKEngine.registerModule("customAddressMap", CustomAddressMap.class);
        WXSDKEngine.registerModule("customDialogModule", CustomDialogModule.class);
        WXSDKEngine.registerModule("customEvent", CustomEvent.class);
        WXSDKEngine.registerModule("customLoading", CustomLoading.class);
        WXSDKEngine.registerModule("customMap", CustomMap.class);
        WXSDKEngine.registerModule("customNavigator", CustomNavigator.class);
        WXSDKEngine.registerModule("customScan", CustomScan.class);
        WXSDKEngine.registerModule("fileModule", FileModule.class);
        WXSDKEngine.registerModule("payModule", PayModule.class);
        WXSDKEngine.registerModule("userModule", UserModule.class);
        // Component names are the tags used in Weex templates; registering "html", "webview" and
        // "map" here binds those tags to the app's own classes.
        WXSDKEngine.registerComponent("html", HtmlComponent.class);
        WXSDKEngine.registerComponent("webview", WebViewComponent.class);
        WXSDKEngine.registerComponent("map", WXMapComponent.class);
    }

    /**
     * 是否为可调试（debug）包
     */
    public boolean isAPPDEBUG() {
        // FLAG_DEBUGGABLE is a single bit in the flags mask; the AND is non-zero only when the
        // package is marked debuggable.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 微信SDK入口，第一次使用时创建并注册
     */
    public IWXAPI getApi() {
        if (api == null) {
            // The third argument asks the SDK to check the app signature; creation and
            // registration happen once, and later calls reuse the same object.
            api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
            api.registerApp(WX_APP_ID);
        }
        return api;
    }
}
