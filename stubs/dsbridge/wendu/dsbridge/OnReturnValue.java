/* Working replacement for DSBridge-Android (not served by any registry), written from this app's
   calls: receives what a page's JS function returned to DWebView.callHandler. */
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
