/* Stand-in for the Weex SDK (not served by any registry), written from this app's calls: no JS runs. */
package com.taobao.weex;

public class WXEnvironment {
    /** Debug mode shows the page refresh button; off here. */
    public static boolean sDebugMode = false;
}
