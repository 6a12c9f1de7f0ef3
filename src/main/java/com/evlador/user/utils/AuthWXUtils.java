/*
 * Starts and removes WeChat authorization through the JShare SDK and passes results to a Handler
 * given at construction. A successful authorization sends message what 1 carrying the openid
 * string as obj. A removal sends what 2 with no payload. The user-info action reads its fields but
 * sends nothing, and errors or cancellations produce no message, so the handler hears only about
 * success and removal.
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

/**
 * 微信登录相关
 */
public class AuthWXUtils {

    /**
     * One listener serves both authorize and removeAuthorize; it checks mHandler when each
     * callback runs, so a null handler simply drops the results.
     */
    AuthListener mAuthListener = new AuthListener() {
        @Override
        public void onComplete(Platform platform, int action, BaseResponseInfo data) {
            // Action codes are matched as the literal ints 1, 7 and 8; any other action is
            // ignored.
            switch (action) {
                case 1:
                    //授权成功时data是AccessTokenInfo对象
                    if (data instanceof AccessTokenInfo) {
                        ((AccessTokenInfo) data).getToken();//token
                        ((AccessTokenInfo) data).getExpiresIn();//token有效时长
                        ((AccessTokenInfo) data).getRefeshToken();//refeshToken
                        // Of the token fields, only the openid is forwarded; the other getter
                        // results are discarded.
                        String openid = ((AccessTokenInfo) data).getOpenid();//openid
                        data.getOriginData();
                        if (mHandler != null) {
                            // obtainMessage takes a message from the pool already targeted at
                            // mHandler, and sendToTarget delivers it on that handler's thread.
                            Message message = mHandler.obtainMessage(1);
                            message.obj = openid;
                            message.sendToTarget();
                        }
                    }
                    break;
                case 7:
                    //移除授权
                    if (mHandler != null) {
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

        // Failures are swallowed, so a caller waiting for message what 1 receives nothing.
        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable error) {

        }

        @Override
        public void onCancel(Platform platform, int action) {

        }
    };
    private Handler mHandler;

    public AuthWXUtils(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * 微信授权
     */
    public void authorize() {
        Log.e("TEST102", "authorize" );
        // When the platform does not support authorization, no request is made and the listener is
        // never called.
        if (JShareInterface.isSupportAuthorize(Wechat.Name)) {
            Log.e("TEST102", "authorize isSupport" );
            JShareInterface.authorize(Wechat.Name, mAuthListener);
        }


    }

    //移除授权
    public void removeAuthorize() {
        // Removal is requested only while authorized; otherwise no callback runs and no what 2
        // message is sent.
        if (JShareInterface.isAuthorize(Wechat.Name)) {
            JShareInterface.removeAuthorize(Wechat.Name, mAuthListener);
        }
    }
}
