/*
 * Weex module that binds an Alipay or WeChat account and reports the outcome to the page's JS
 * callback. bindAlipay runs the Alipay AuthTask on a new thread and handles the result on the main
 * thread. bindWX starts AuthWeexUtils with mHandler, whose messages later invoke the stored
 * callback or show a toast. successCallback is shared by bindAlipay, bindWX, the handler and the
 * broadcast receiver, so it always holds the callback from the most recent bind call.
 */
package com.evlador.user.weex.module;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.obdavex.library.util.KLoger;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.AuthResult;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.AuthWeexUtils;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BindModule extends WXModule {

    private Activity activity;
    private JSCallback successCallback;
    private AuthWeexUtils authWXUtils;

    /**
     * Created without an explicit Looper, so it delivers messages on the Looper of the thread that
     * constructs the module.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Whatever object arrives is turned into a fastjson JSONObject by serializing
                    // it to a JSON string and parsing it back, so JS receives plain JSON.
                    JSONObject itemJSONObj = JSONObject.parseObject(JSON.toJSONString(msg.obj));
                    successCallback.invoke(itemJSONObj);
                    break;
                case 2:
                    // Uses the activity field, which only bindAlipay assigns.
                    ToastUtils.showToast(activity, "取消绑定");
                    break;
                default:
                    break;
            }
        }
    };

    @JSMethod()
    public void bindAlipay(JSONObject params, final JSCallback success) {
        this.activity = (Activity) mWXSDKInstance.getContext();
        this.successCallback = success;
        // The sign string from the page is the Alipay auth info passed unchanged to authV2.
        final String sign = params.getString("sign");
        KLoger.e("--sig->> " + sign);
        Observable.just(sign)
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> call(String s) {
                        // With no sign, the step emits null, and onNext then ignores it, so JS
                        // gets no callback and sees no toast.
                        if (sign == null) return null;
                        AuthTask alipay = new AuthTask(activity);
                        // authV2 blocks until the user finishes, which is why the work runs on
                        // Schedulers.newThread() and the result is observed on the main thread.
                        return alipay.authV2(sign, true);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<Map<String, String>>(activity, true) {
                    @Override
                    public void onNext(Map<String, String> result) {
                        if (result != null) {
                            AuthResult alipayAuthResult = new AuthResult(result, true);
                            JSONObject itemJSONObj = JSONObject.parseObject(JSON.toJSONString(result));
                            // Both checks must pass; any other status or code, including a
                            // cancelled auth, falls through to the failure toast, and the JS
                            // callback is not invoked.
                            if (TextUtils.equals(alipayAuthResult.getResultStatus(), "9000") &&
                                    TextUtils.equals(alipayAuthResult.getResultCode(), "200")) {
                                /** 授权成功**/
                                success.invoke(itemJSONObj.getString("result"));

                            } else {
                                // 其他状态值则为授权失败
                                ToastUtils.showToast(activity, "授权失败");
                            }
                        }
                    }
                });
    }

    @JSMethod()
    public void bindWX(JSCallback success) {
        // Replacing the callback here also changes where a pending bindAlipay handler message
        // would be delivered.
        successCallback = success;
        authWXUtils = new AuthWeexUtils(mHandler);
        authWXUtils.authorize();
    }


    @Override
    public void onActivityDestroy() {
        // Auth listeners are removed only when bindAlipay has set activity and bindWX has created
        // authWXUtils.
        if (activity != null && authWXUtils != null) {
            authWXUtils.removeAuthorize();
        }
        super.onActivityDestroy();

    }

    /**
     * An intent whose "result" extra is "success" invokes the stored callback with true; any other
     * value, including a missing extra, shows a cancel toast instead.
     */
    class WXPayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String  result = intent.getStringExtra("result");
            if ("success".equals(result)) {
                successCallback.invoke(true);
            } else {
                ToastUtils.showToast(context, "绑定取消");
            }
        }
    }



}
