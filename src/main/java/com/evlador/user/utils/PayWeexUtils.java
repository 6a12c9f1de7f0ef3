/*
 * Starts Alipay authorization and Alipay or WeChat payments through RxJava chains, and reports the
 * outcome to one registered listener. A lazily created singleton holds that listener, so callers
 * set it with setOnPayResultListener before calling oauthAlipay or payMothed, and each new setting
 * replaces the previous one. Each Alipay chain fetches a string from the server, hands it to the
 * Alipay SDK on a new thread, then switches to the main thread to map the SDK's status to succeed,
 * failure or dispose. On the WeChat path, the server data is turned into a PayReq and sent through
 * the application's API object instead.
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

public class PayWeexUtils {

    /**
     * Created on the first getInstance call and shared by every caller, so results from any call
     * go to whichever listener was set last.
     */
    private static PayWeexUtils instance = null;
    /**
     * Every callback is guarded by a null check that also wraps the toast, so with no listener set
     * the user sees no toast and the result is dropped.
     */
    private OnPayWeexResultListener onPayWeexResultListener;

    private PayWeexUtils() {
    }

    public static PayWeexUtils getInstance() {
        if (instance == null) {
            instance = new PayWeexUtils();
        }
        return instance;
    }

    public void setOnPayResultListener(OnPayWeexResultListener onPayWeexResultListener) {
        this.onPayWeexResultListener = onPayWeexResultListener;
    }

    /**
     * 支付宝用户授权
     */
    public PayWeexUtils oauthAlipay(final Activity activity) {
        // The server's BaseModel data is cast to String as the auth info. subscribeOn(newThread)
        // moves the next map, and so the blocking authV2 call, off the main thread.
        RxRequestApi.getInstance().oauthAlipaySDK().flatMap(new Func1<BaseModel, Observable<String>>() {
            @Override
            public Observable<String> call(BaseModel baseModel) {
                String resultStr = (String) baseModel.getData();
                return Observable.just(resultStr).subscribeOn(Schedulers.newThread());
            }
        }).map(new Func1<String, Map<String, String>>() {
            @Override
            public Map<String, String> call(String param) {
                // A null auth string skips the SDK and emits null, which onNext ignores, so the
                // listener hears nothing in that case.
                return param == null ? null : new AuthTask(activity).authV2(param, true);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<Map<String, String>>(activity, true) {
                    @Override
                    public void onNext(Map<String, String> result) {
                        if (result != null) {
                            AuthResult authResult = new AuthResult(result, true);
                            String resultStatus = authResult.getResultStatus();
                            // resultStatus 为“9000”且result_code 为“200”则代表授权成功
                            if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                                if (onPayWeexResultListener != null) {
                                    ToastUtils.showToast(activity, "授权成功");
                                    // On success the listener receives the user ID that AuthResult
                                    // parsed from the SDK's result map.
                                    onPayWeexResultListener.succeed(authResult.getUserID());
                                }
                            } else {
                                if (onPayWeexResultListener != null) {
                                    ToastUtils.showToast(activity, "授权失败");
                                    onPayWeexResultListener.failure();
                                }
                            }
                        }
                    }
                });
        // Returns at once for chaining. The request and the SDK call finish later, and results
        // arrive only through the listener.
        return this;
    }

    /**
     * payment_code picks the branch: only "alipay" and "wxpay" are handled. The response body is
     * read as JSON whose "data" string is either Alipay order info or a nested WeChat JSON object.
     */
    public PayWeexUtils payMothed(final Activity activity, final String payment_code, final String payment_order) {
        RxRequestApi.getInstance().paymentOrder(payment_code, payment_order)
                .flatMap(new Func1<ResponseBody, Observable<String>>() {
                    @Override
                    public Observable<String> call(ResponseBody resultResponse) {
                        // Stays null on the WeChat path and for any other payment_code; reading or
                        // parsing the body fails the stream, and the listener gets failure.
                        Observable<String> observable = null;
                        try {
                            String resultStr = resultResponse.string();
                            JSONObject resultJson = new JSONObject(resultStr);
                            // getString throws if "data" is missing, and that exception is turned
                            // into an error stream by the catch below.
                            String data = resultJson.getString("data");
                            if ("alipay".equals(payment_code)) {
                                observable = Observable.just(data).subscribeOn(Schedulers.newThread());
                            } else if ("wxpay".equals(payment_code)) {
                                //微信支付
                                weiXinPay(data);
                            }
                        } catch (Exception e) {
                            observable = Observable.error(e);
                        }
                        return observable;
                    }
                }).map(new Func1<String, Map<String, String>>() {
            @Override
            public Map<String, String> call(String param) {
                // payV2 blocks until the user leaves the Alipay flow, which is why it runs on the
                // new thread chosen in flatMap.
                return param == null ? null : new PayTask(activity).payV2(param, true);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<Map<String, String>>(activity, true) {
                    @Override
                    public void onNext(Map<String, String> result) {
                        if (result != null) {
                            PayResult payResult = new PayResult(result);
                            payResult.getResult();
                            String resultStatus = payResult.getResultStatus();
                            // 判断resultStatus 为9000则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {
                                if (onPayWeexResultListener != null) {
                                    ToastUtils.showToast(activity, "支付成功");
                                    onPayWeexResultListener.succeed("");
                                }
                            } else {
                                // Status "8000" calls dispose without a toast. Every status other
                                // than "9000" and "8000" shows the failure toast and calls
                                // failure.
                                if (TextUtils.equals(resultStatus, "8000")) {
                                    if (onPayWeexResultListener != null) {
                                        onPayWeexResultListener.dispose();
                                    }
                                } else {
                                    if (onPayWeexResultListener != null) {
                                        ToastUtils.showToast(activity, "支付失败");
                                        onPayWeexResultListener.failure();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Keeps ProgressSubscriber's own error handling, then reports failure.
                        // oauthAlipay has no such override, so its errors never reach the
                        // listener.
                        super.onError(e);
                        if (onPayWeexResultListener != null) {
                            onPayWeexResultListener.failure();
                        }
                    }
                });
        return this;
    }

    /**
     * 微信支付
     */
    private void weiXinPay(String result) {
        // Logs the raw WeChat data string at error level before parsing it.
        Log.e("payError", "result:" + result);
        try {
            JSONObject json = new JSONObject(result);
            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            // timestamp must be a JSON number and is turned into text, e.g. 1234 becomes "1234". A
            // value that cannot be read as an int throws here.
            req.timeStamp = String.valueOf(json.getInt("timestamp"));
            req.sign = json.getString("sign");
            // Any parse failure above skips this send, and it is only logged, so the listener is
            // not told.
            BaseApplication.getInstance().getApi().sendReq(req);
        } catch (Exception e) {
            Log.e("payError", "payError:" + e.toString());
            e.printStackTrace();
        }
    }


    /**
     * succeed carries the Alipay user ID after authorization and an empty string after a payment.
     */
    public interface OnPayWeexResultListener {
        public void succeed(String id);

        public void failure();

        public void dispose();
    }
}
