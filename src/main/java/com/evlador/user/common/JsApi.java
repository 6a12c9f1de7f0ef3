/*
 * Serves as the object a DWebView page calls into. Page messages are either answered here (a
 * reload request, the saved login token) or passed to the Weex instance as a global
 * "webViewMessage" event with the payload under "data". The Weex instance and web view come from
 * the two-argument constructor, and the reload address comes from setUrl. A static helper splits
 * long log text into segments.
 */
package com.evlador.user.common;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.obdavex.library.util.KLoger;
import com.taobao.weex.WXSDKInstance;
import com.evlador.user.model.UserInfoEntity;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class JsApi{
    private WXSDKInstance  wxInstance;
    private DWebView webView;
    private String url;

    public JsApi() {

    }

    public JsApi(WXSDKInstance wxInstance, DWebView webView) {
        this.wxInstance = wxInstance;
        this.webView = webView;
    }

    @JavascriptInterface
    public  void getSlideData(String data){

        Log.e("wxy","回调数据:"+data);
        // Hands the raw string to EventBus subscribers tagged "slide_notice".
        EventBus.getDefault().post(data,"slide_notice");
    }

    @JavascriptInterface
    public String messageSyn(Object object){
        String ret = "";
        // When the web view or saved URL is missing, "error_loaded" matches neither branch and is
        // forwarded to Weex like any other message.
        if (object.equals("error_loaded") && webView!=null && url!=null){//重新加载失败页面
            webView.loadUrl(url);
            ret = "";
        } else if(object.equals("token")){//获取token
            // Returns "" rather than null when no user is stored.
            UserInfoEntity userInfoEntity = UserInfoEntity.getInstance().read();
            if(userInfoEntity!=null){
                ret = userInfoEntity.getToken();
            }else{
                ret = "";
            }
        }else{
            HashMap<String, Object> msg = new HashMap<>();
            msg.put("data", object);
            wxInstance.fireGlobalEventCallback("webViewMessage", msg);
            ret = "200";
        }
        return ret;
    }


    // 下面代码只是Android端写好接口供JS调用
    @JavascriptInterface
    public void messageAsyn(Object object, CompletionHandler<String> handler) {
        HashMap<String, Object> msg = new HashMap<>();
        msg.put("data", object);
        wxInstance.fireGlobalEventCallback("webViewMessage", msg);

        KLoger.e(object.toString());
        // Replies "200" through the handler after the event is fired, matching the synchronous
        // return value.
        handler.complete("200");
    }

    public static void e(String tag, String msg) { // 信息太长,分段打印

        if (tag == null || tag.length() == 0
                || msg == null || msg.length() == 0)
            return;

        // Segments are 3072 characters long, so a 7000-character message logs as 3072, 3072 and
        // then the remaining 856.
        int segmentSize = 3 * 1024;
        long length = msg.length();
        if (length <= segmentSize) {// 长度小于等于限制直接打印
            Log.e(tag, msg);
        } else {
            while (msg.length() > segmentSize) {// 循环分段打印日志
                String logContent = msg.substring(0, segmentSize);
                msg = msg.substring(segmentSize);
                Log.e(tag, logContent);
            }
            Log.e(tag, msg);// 打印剩余日志
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
