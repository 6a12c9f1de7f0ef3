/*
 * Embeds a DSBridge DWebView as a Weex component. Inflating the host view creates a JsApi tied to
 * the Weex instance and the web view, and registers it so page scripts can call into the app. The
 * "url" prop loads the page with caching off and a timestamp query. putMethod lets Weex call a JS
 * handler in the page and forwards its reply as a global event. setUrl and putMethod use dwebView
 * and jsApi, so the host view must be created before either is called.
 */
package com.evlador.user.weex.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obdavex.library.util.KLoger;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.evlador.user.R;
import com.evlador.user.common.JsApi;

import java.util.HashMap;

import org.json.JSONObject;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

public class WebViewComponent extends WXComponent<WebView> {
    private DWebView dwebView;
    private DWebView view;
    private JsApi jsApi;
    /**
     * Kept so the JS reply callback in putMethod can fire global events on the same instance.
     */
    private WXSDKInstance wxInstance;
    private String newUrl;

    public WebViewComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
        wxInstance = instance;
    }
    @Override
    protected DWebView initComponentHostView(@NonNull Context context) {
        view = (DWebView) LayoutInflater.from(context).inflate(R.layout.web_view, null);
        dwebView = view.findViewById(R.id.webview);
        jsApi = new JsApi(wxInstance, dwebView);
        // The object is registered with a null namespace, so its methods are not grouped under a
        // namespace name.
        dwebView.addJavascriptObject(jsApi, null);
        return view;
    }

    @WXComponentProp(name = "url")
    public void setUrl(String url) {
        dwebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The current millisecond timestamp makes each load a distinct URL, e.g. page.html becomes
        // page.html?time=<millis>; together with LOAD_NO_CACHE this forces a fresh fetch.
        newUrl = url+"?time="+System.currentTimeMillis();
        // JsApi is given the same timestamped URL that is loaded on the next line.
        jsApi.setUrl(newUrl);
        KLoger.e("--记载webviewUrl是->>" + newUrl);
        dwebView.loadUrl(newUrl);
    }

    /**
     * webview接收网页执行js函数
     * @param method 网页中的js函数名
     * @param data 传给js函数的参数
     */
    @JSMethod
    public void putMethod(String method, String data){

        // Calls the page's JS handler on the bridged DWebView and forwards its reply to Weex as the
        // global event webViewMessage under key data.
        dwebView.callHandler(method, new Object[]{data}, new OnReturnValue<JSONObject>() {
            @Override
            public void onValue(JSONObject retValue) {
                // This local map shadows the data parameter; the page's JSON reply is sent under
                // the key "data".
                HashMap<String, Object> data = new HashMap<>();
                data.put("data", retValue);
                wxInstance.fireGlobalEventCallback("webViewMessage", data);
            }
        });
    }

}
