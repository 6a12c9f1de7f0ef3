/*
 * Turns a failed request's Throwable into a visible reaction. An ApiException shows its message as
 * a toast, and code 80000 also resets the stored user, opens login and finishes all activities. An
 * IOException flags the given list as having no network, and any other error is only printed.
 */
package com.evlador.user.http.util;

import android.content.Context;

import com.evlador.user.adapter.BaseRecycleView;
import com.evlador.user.common.AppManager;
import com.evlador.user.exception.ApiException;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.IntentHelper;

import java.io.IOException;

public class ErrorUils {
    public static void httpError(Throwable e, Context context, BaseRecycleView baseRecycleView) {
        if (e instanceof ApiException) {
            ToastUtils.showToast(context, e.getMessage());
            // 登录失效，重新登录
            if (80000 == ((ApiException) e).getCode()) {
                UserInfoEntity.getInstance().reset();
                IntentHelper.gotoLogin(context);
                AppManager.getAppManager().finishAllActivity();
            }
        } else if (e instanceof IOException) {
            // The list is optional; callers without one pass null and only get the stack trace.
            if (baseRecycleView != null) {
                baseRecycleView.setNoNet(true);
            }
            e.printStackTrace();
        } else {
            e.printStackTrace();
        }
    }
}
