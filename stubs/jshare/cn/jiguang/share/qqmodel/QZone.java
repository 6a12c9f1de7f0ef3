/* Stand-in for JShare (sign-in and share through outside platforms; not served by any registry):
   written from this app's calls. The platform's name. */
package cn.jiguang.share.qqmodel;

public class QZone {
    public static final String Name = "QZone";
}
