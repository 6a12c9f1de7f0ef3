/*
 * Runs Alipay authorization and payment requests through one shared instance holding a single
 * result listener. oauthAlipay fetches an auth string from the server, runs AuthTask.authV2 on a
 * background thread, then shows a toast and reports to the listener on the main thread. payMothed
 * fetches a payment order and reads its "data" field. For "alipay" it runs PayTask.payV2 and maps
 * the result status to succeed, dispose or failure. For "wxpay" it builds a PayReq and sends it
 * through the application's API object. The listener is read when a result arrives, so it must be
 * set before starting, and a later set replaces it for any request still in flight.
 */
package com.evlador.user.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.evlador.user.base.BaseApplication;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.AuthResult;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.PayResult;
import com.evlador.user.toast.ToastUtils;

import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PayAndAuthUtils {
    private static PayAndAuthUtils instance = null;
    /**
     * Shared by every request started on this instance. setOnPayResultListener overwrites it
     * rather than adding a second listener.
     */
    private OnPayAndAuthResultListener onPayAndAuthResultListener;

    private PayAndAuthUtils() {
    }

    public static PayAndAuthUtils getInstance() {
        if (instance == null) {
            instance = new PayAndAuthUtils();
        }
        return instance;
    }

    public void setOnPayResultListener(OnPayAndAuthResultListener onPayAndAuthResultListener) {
        this.onPayAndAuthResultListener = onPayAndAuthResultListener;
    }

    public PayAndAuthUtils oauthAlipay(final Activity activity) {

        RxRequestApi.getInstance().oauthAlipaySDK().flatMap(new Func1<BaseModel, Observable<String>>() {
            @Override
            public Observable<String> call(BaseModel baseModel) {
                String resultStr = (String) baseModel.getData();
                // subscribeOn a new thread makes the following map, and so the blocking authV2
                // call, run off the main thread. observeOn below moves onNext back to the main
                // thread for toasts.
                return Observable.just(resultStr).subscribeOn(Schedulers.newThread());
            }
        }).map(new Func1<String, Map<String, String>>() {
            @Override
            public Map<String, String> call(String param) {
                // A null auth string yields a null map, which onNext ignores, so neither listener
                // method is called.
                if (param == null) {
                    return null;
                }
                AuthTask task = new AuthTask(activity);
                return task.authV2(param, true);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgressSubscriber<Map<String, String>>(activity, true) {
            @Override
            public void onNext(Map<String, String> result) {
                if (result != null) {
                    AuthResult authResult = new AuthResult(result, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为9000则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        if (onPayAndAuthResultListener != null) {
                            // The toast sits inside the listener check, so with no listener set
                            // the user sees no message either way.
                            ToastUtils.showToast(activity, "授权成功");
                            onPayAndAuthResultListener.succeed(authResult.getUserID());
                        }
                    } else {
                        // 其他状态值则为授权失败
                        if (onPayAndAuthResultListener != null) {
                            ToastUtils.showToast(activity, "授权失败");
                            onPayAndAuthResultListener.failure();
                        }
                    }
                }
            }
        });

        return this;

    }

    public PayAndAuthUtils payMothed(final Activity activity, final String payment_code, final String payment_order) {

        RxRequestApi.getInstance().paymentOrder(payment_code, payment_order).flatMap(new Func1<ResponseBody, Observable<String>>() {
            @Override
            public Observable<String> call(ResponseBody resultResponse) {
                Observable<String> observable = null;
                try {
                    // The body can be read only once, so it is turned into a string before JSON
                    // parsing.
                    String body = resultResponse.string();
                    JSONObject resultJson = new JSONObject(body);
                    // A missing "data" key or a malformed body throws here. The catch turns it
                    // into Observable.error, which reaches onError and then listener.failure.
                    String resultStr = resultJson.getString("data");

                    if ("alipay".equals(payment_code)) {
                        // For Alipay the order string is emitted on a new thread, so payV2, which
                        // blocks, does not run on the main thread.
                        observable = Observable.just(resultStr).subscribeOn(Schedulers.newThread());
                    } else if ("wxpay".equals(payment_code)) {
                        // The WeChat request is sent directly from here. Nothing in this chain
                        // reports its outcome to the listener.
                        weiXinPay(resultStr);
                    }
                } catch (Exception e) {
                    observable = Observable.error(e);
                }
                return observable;
            }
        }).map(new Func1<String, Map<String, String>>() {
            @Override
            public Map<String, String> call(String param) {
                if (param == null) {
                    return null;
                }
                PayTask task = new PayTask(activity);
                return task.payV2(param, true);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgressSubscriber<Map<String, String>>(activity, true) {
            @Override
            public void onNext(Map<String, String> result) {
                if (result != null) {
                    PayResult payResult = new PayResult(result);
                    payResult.getResult();
                    // 判断resultStatus 为9000则代表支付成功
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" means success and calls succeed with an empty string, since
                    // payment has no user id to pass.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (onPayAndAuthResultListener != null) {
                            ToastUtils.showToast(activity, "支付成功");
                            onPayAndAuthResultListener.succeed("");
                        }
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // 交易进行中，等待交易状态同步
                            if (onPayAndAuthResultListener != null) {
                                // Status "8000" means the result is still awaiting confirmation.
                                // It goes to dispose with no toast, distinct from both success and
                                // failure.
                                onPayAndAuthResultListener.dispose();
                            }
                        } else {
                            // 其他值就可以判断为支付失败
                            if (onPayAndAuthResultListener != null) {
                                ToastUtils.showToast(activity, "支付失败");
                                onPayAndAuthResultListener.failure();
                            }
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // super.onError runs first, then failure is reported, so request and parse errors
                // reach the listener like a failed payment.
                if (onPayAndAuthResultListener != null) {
                    onPayAndAuthResultListener.failure();
                }
            }
        });

        return this;

    }

    private void weiXinPay(String result) {
        Log.e("payError", "result:" + result);
        try {
            JSONObject json = new JSONObject(result);
            String appId = json.getString("appid");
            String partnerId = json.getString("partnerid");
            String prepayId = json.getString("prepayid");
            String packageValue = json.getString("package");
            String nonceStr = json.getString("noncestr");
            // The timestamp is read as an int and turned into text; for example, 1234567890
            // becomes "1234567890", as PayReq expects a string.
            String timeStamp = String.valueOf(json.getInt("timestamp"));
            String sign = json.getString("sign");

            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            req.packageValue = packageValue;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.sign = sign;
            // Sends the request through the app-wide API object kept by BaseApplication. This
            // method never calls the result listener.
            BaseApplication.getInstance().getApi().sendReq(req);
        } catch (Exception e) {
            // Any missing key or bad JSON is logged and swallowed. No request is sent and the
            // listener is not told.
            Log.e("payError", "payError:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Contract for results: succeed receives the authorized user id, or "" after payment. failure
     * covers rejected or failed requests, and dispose covers a payment still pending confirmation.
     */
    public interface OnPayAndAuthResultListener {
        void succeed(String user_id);

        void failure();

        void dispose();
    }


}
