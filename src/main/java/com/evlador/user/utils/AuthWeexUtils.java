/*
 * Runs the same JShare WeChat authorization flow as a Handler-based helper, but the success
 * message carries both the openid and the access token. On action 1, the listener builds a HashMap
 * with the keys "openid" and "access_token" and sends it as obj of message what 1. Action 7 sends
 * what 2 with no payload, action 8 only reads the user fields, and errors or cancels send nothing.
 * authorize and removeAuthorize start their SDK calls only when the platform supports
 * authorization or is currently authorized.
 */
package com.evlador.user.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jiguang.share.android.api.AuthListener;
import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.model.AccessTokenInfo;
import cn.jiguang.share.android.model.BaseResponseInfo;
import cn.jiguang.share.android.model.UserInfo;
import cn.jiguang.share.wechat.Wechat;

import java.util.HashMap;

/**
 * 微信登录相关
 */
public class AuthWeexUtils {

    /**
     * The same listener instance is passed to both SDK calls; mHandler is read at callback time,
     * and a null handler silently drops results.
     */
    AuthListener mAuthListener = new AuthListener() {
        @Override
        public void onComplete(Platform platform, int action, BaseResponseInfo data) {
            // Only the action codes 1, 7 and 8 are handled; any other code falls through and is
            // ignored.
            switch (action) {
                case 1:
                    //授权成功时data是AccessTokenInfo对象
                    if (data instanceof AccessTokenInfo) {
                        // The token is kept so it can be forwarded; the expiry and refresh token
                        // values are read and discarded.
                        String token = ((AccessTokenInfo) data).getToken();//token
                        ((AccessTokenInfo) data).getExpiresIn();//token有效时长
                        ((AccessTokenInfo) data).getRefeshToken();//refeshToken
                        String openid = ((AccessTokenInfo) data).getOpenid();//openid
                        data.getOriginData();
                        if (mHandler != null) {
                            Message message = mHandler.obtainMessage(1);
                            // A new map is built for each success, so the receiver should cast obj
                            // to HashMap<String, String> and read the "openid" and "access_token"
                            // keys.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("openid", openid);
                            map.put("access_token", token);
                            message.obj = map;
                            message.sendToTarget();
                        }
                    }
                    break;
                case 7:
                    //移除授权
                    if (mHandler != null) {
                        // Message what 2 signals removal and carries no obj.
                        Message message = mHandler.obtainMessage(2);
                        message.sendToTarget();
                    }
                    break;
                case 8:
                    //获取用户信息时data是UserInfo对象
                    if (data instanceof UserInfo) {
                        ((UserInfo) data).getOpenid();
                        ((UserInfo) data).getName();
                        ((UserInfo) data).getImageUrl();
                        ((UserInfo) data).getGender();
                        data.getOriginData();//原始json部分数据
                    }
                    break;
            }
        }

        // Errors and cancellations are not reported, so the handler gets no message on failure.
        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable error) {

        }

        @Override
        public void onCancel(Platform platform, int action) {

        }
    };
    private Handler mHandler;

    public AuthWeexUtils(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * 微信授权
     */
    public void authorize() {
        Log.e("TEST102", "authorize" );
        // If authorization is unsupported, nothing happens and no callback follows.
        if (JShareInterface.isSupportAuthorize(Wechat.Name)) {
            Log.e("TEST102", "authorize isSupport" );
            JShareInterface.authorize(Wechat.Name, mAuthListener);
        }


    }

    //移除授权
    public void removeAuthorize() {
        // If not currently authorized, nothing is removed and no what 2 message arrives.
        if (JShareInterface.isAuthorize(Wechat.Name)) {
            JShareInterface.removeAuthorize(Wechat.Name, mAuthListener);
        }
    }
}
