/* Stand-in for the Weex SDK (not served by any registry), written from this app's calls: no JS runs. */
package com.taobao.weex.bridge;

/** A page's callback handed to a module method; the caller (a test playing the page) implements it. */
public interface JSCallback {
    void invoke(Object data);
}
