/* Stand-in for JShare (sign-in and share through outside platforms; not served by any registry):
   written from this app's calls. The platform a result comes from. */
package cn.jiguang.share.android.api;

public class Platform {
    private final String name;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
