/* Working replacement for DSBridge-Android (not served by any registry), written from this app's
   calls: how an asynchronous JS-callable method hands its result back to the page. */
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);
}
