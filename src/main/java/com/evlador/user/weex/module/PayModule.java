/*
 * Weex payment bridge for two payment SDKs that reports "success" or "fail" to script through a
 * stored callback. aliPay runs PayTask.payV2 off the main thread and maps its resultStatus back on
 * the main thread. wxPay builds a PayReq from server-signed fields and waits for an app broadcast
 * that carries the result. The activity and callback fields are overwritten on each call, so any
 * outcome goes to the callback of the latest request.
 */
package com.evlador.user.weex.module;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.evlador.user.base.BaseApplication;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.PayResult;
import com.evlador.user.toast.ToastUtils;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PayModule extends WXModule {

    /**
     * Shared by both payment paths and the broadcast receiver; replaced on each call.
     */
    private JSCallback successCallback;
    private Activity activity;
    private WXPayBroadcastReceiver wxPayBroadcastReceiver;

    @JSMethod
    public void aliPay(JSONObject jsonObject, JSCallback successCallback) {
        Log.e("TEST98", "aliPay:" + jsonObject.toJSONString());
        activity = (Activity) mWXSDKInstance.getContext();
        this.successCallback = successCallback;
        String data = jsonObject.getString("sign");
        // payV2 is a blocking call, so it runs on a new thread; its result is observed back on the
        // main thread before any callback fires.
        Observable.just(data)
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> call(String s) {
                        // A missing "sign" yields null, which onNext skips, so script receives no
                        // callback.
                        if (s == null) {
                            return null;
                        }
                        PayTask alipay = new PayTask(activity);
                        return alipay.payV2(s, true);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<Map<String, String>>(activity, true) {

                    @Override
                    public void onNext(Map<String, String> result) {
                        if (result != null) {
                            PayResult payResult = new PayResult(result);
                            payResult.getResult();
                            String resultStatus = payResult.getResultStatus();
                            // Only the status "9000" counts as success; "8000" and every other
                            // status report "fail".
                            if (TextUtils.equals(resultStatus, "9000")) {
                                successCallback.invoke("success");
                            } else if (TextUtils.equals(resultStatus, "8000")) {
                                successCallback.invoke("fail");
                            } else {
                                successCallback.invoke("fail");
                            }
                        }
                    }

                });
    }

    @JSMethod
    public void wxPay(JSONObject jsonObject, JSCallback successCallback) {
        Log.e("TEST98", "wxPay:" + jsonObject.toJSONString());
        activity = (Activity) mWXSDKInstance.getContext();
        this.successCallback = successCallback;
        // WXPayBroadcastReceiver reacts only to broadcasts with this app-defined action.
        IntentFilter filter = new IntentFilter("com.evlador.user.wxpay");
        // Registered only on the first wxPay call, so repeated payments reuse one receiver instead
        // of registering duplicates.
        if (wxPayBroadcastReceiver == null) {
            wxPayBroadcastReceiver = new WXPayBroadcastReceiver();
            activity.registerReceiver(wxPayBroadcastReceiver, filter);
        }
        PayReq request = new PayReq();
        request.appId = jsonObject.getString("appid");
        request.partnerId = jsonObject.getString("partnerid");
        request.prepayId = jsonObject.getString("prepayid");
        request.packageValue = jsonObject.getString("package");
        request.nonceStr = jsonObject.getString("noncestr");
        // getInteger returns a boxed Integer, so a missing timestamp becomes the text "null".
        request.timeStamp = String.valueOf(jsonObject.getInteger("timestamp"));
        request.sign = jsonObject.getString("sign");
        // When the app is not installed the request is not sent and no callback fires; only a
        // toast is shown.
        if (BaseApplication.getInstance().getApi().isWXAppInstalled()) {
            BaseApplication.getInstance().getApi().sendReq(request);
        } else {
            ToastUtils.showToast(activity, "没有安装微信");
        }
    }

    /**
     * Unregisters from the same activity that registered the receiver, so it does not outlive the
     * host.
     */
    @Override
    public void onActivityDestroy() {
        if (activity != null && wxPayBroadcastReceiver != null) {
            activity.unregisterReceiver(wxPayBroadcastReceiver);
        }
        super.onActivityDestroy();
    }

    /**
     * An inner class so it can reach the current successCallback; any result other than "success",
     * including a missing extra, reports "fail".
     */
    class WXPayBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            if ("success".equals(result)) {
                successCallback.invoke("success");
            } else {
                successCallback.invoke("fail");
            }
        }

    }

}
