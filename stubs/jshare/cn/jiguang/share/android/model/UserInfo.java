/* Stand-in for JShare (sign-in and share through outside platforms; not served by any registry):
   written from this app's calls. A platform user's profile (action 8). Nothing here asks for one, so none is
   made; the type is what the listeners test for. */
package cn.jiguang.share.android.model;

public class UserInfo extends BaseResponseInfo {
    private String openid, name, imageUrl;
    private int gender;

    UserInfo(String originData) {
        super(originData);
    }

    public String getOpenid() {
        return openid;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getGender() {
        return gender;
    }
}
