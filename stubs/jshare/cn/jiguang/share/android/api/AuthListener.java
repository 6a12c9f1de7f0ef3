/* Stand-in for JShare (sign-in and share through outside platforms; not served by any registry):
   written from this app's calls. Hears the result of authorize (action 1) and removeAuthorize (action 7). */
package cn.jiguang.share.android.api;

import cn.jiguang.share.android.model.BaseResponseInfo;

public interface AuthListener {
    void onComplete(Platform platform, int action, BaseResponseInfo data);

    void onError(Platform platform, int action, int errorCode, Throwable error);

    void onCancel(Platform platform, int action);
}
