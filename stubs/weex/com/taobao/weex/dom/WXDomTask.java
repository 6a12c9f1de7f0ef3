/* Stand-in for the Weex SDK (not served by any registry), written from this app's calls: no JS runs. */
package com.taobao.weex.dom;

import java.util.List;

/** A DOM update sent to WXSDKManager.getWXDomManager(). */
public class WXDomTask {
    public String instanceId;
    public List<Object> args;
}
