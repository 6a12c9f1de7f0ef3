/*
 * Callback a progress dialog's owner implements so a user cancelling the dialog can stop the
 * running work.
 */
package com.evlador.user.http.util;

//    对话框消失，对话框cancel回调：用以取消Subscriber对事件的订阅，即取消链接
public interface ProgressCancelListener {
    void onCancelProgress();
}
