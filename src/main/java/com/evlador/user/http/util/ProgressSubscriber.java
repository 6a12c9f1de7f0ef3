/*
 * Base RxJava subscriber that wraps a request with an optional progress dialog and shared error
 * handling, leaving onNext to subclasses. onStart posts a show message to ProgressDialogHandler,
 * and onCompleted or onError posts a dismiss message. Cancelling the dialog calls
 * onCancelProgress, which unsubscribes and so stops the request. A 401 ApiException resets the
 * user, opens login and finishes the current screen unless it is the login screen.
 */
package com.evlador.user.http.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evlador.user.exception.ApiException;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.ui.LoginActivity;
import com.evlador.user.utils.IntentHelper;

import java.io.IOException;

import rx.Subscriber;

//放回结果以及数据的处理
public abstract class ProgressSubscriber<T> extends Subscriber<T>
        implements ProgressCancelListener {

    private final String TAG = "progressError";
    private Context context;
    /**
     * Null when the dialog is disabled, and cleared after the first dismissal, so at most one
     * dismiss message is sent.
     */
    private ProgressDialogHandler mProgressDialogHandler;

    public ProgressSubscriber(Context context, boolean dialogShow) {
        this.context = context;
        if (dialogShow) {
            // Passing this as the listener lets the handler call onCancelProgress when the dialog
            // is cancelled.
            mProgressDialogHandler = new ProgressDialogHandler(context, this, false);
        }
    }

    public ProgressSubscriber(Context context) {
        this(context, true);
    }

    private void showProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG)
                    .sendToTarget();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG)
                    .sendToTarget();
            mProgressDialogHandler = null;
        }
    }

    //    订阅开始时调用显示ProgressDialog
    @Override
    public void onStart() {
        showProgressDialog();
    }

    //    完成，隐藏ProgressDialog
    @Override
    public void onCompleted() {
        dismissProgressDialog();
        Log.e(TAG, "进行取消订阅释放内存");
        unsubscribe();
    }

    //    对错误进行统一处理
//隐藏ProgressDialog,处理错误，可以根据不同错误进行不同的处理
    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiException) {
            ApiException apiError = ((ApiException) e );
            if (401 == apiError.getCode()) {
                UserInfoEntity.getInstance().reset();
                IntentHelper.gotoLogin(context);
                // Requires the constructor's context to be an Activity; any other Context fails
                // this cast.
                Activity aty = (Activity) context;
                if (! (aty instanceof LoginActivity)) {
                    aty.finish();
                }
            } else {
                ToastUtils.showToast(context, apiError.getMessage());
            }
        } else if (e instanceof IOException) {
            ToastUtils.showToast(context, "请检查网络连接!");
            e.printStackTrace();
        }
        // Dismissal runs for every error, including types that are neither ApiException nor
        // IOException and get no other handling.
        dismissProgressDialog();
    }

    //取消ProgressDialog的时候，取消对observable的订阅，同时也取消了网络请求
    @Override
    public void onCancelProgress() {
        // The guard makes repeated cancel callbacks harmless.
        if ( ! this.isUnsubscribed()) {
            this.unsubscribe();
        }
    }
}
