/* Stand-in for JShare (sign-in and share through outside platforms; not served by any registry):
   written from this app's calls. A platform's answer; originData is its JSON text. */
package cn.jiguang.share.android.model;

public class BaseResponseInfo {
    private final String originData;

    BaseResponseInfo(String originData) {
        this.originData = originData;
    }

    public String getOriginData() {
        return originData;
    }
}
