/* Working replacement for DSBridge-Android (not served by any registry), written from this app's
   calls: a WebView that keeps Java objects for the page's JS by namespace, runs the page's JS
   functions (callHandler) and hands their results back. callJavascriptObject calls a kept object's
   @JavascriptInterface method as the page's JS would. */
package wendu.dsbridge;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    /** JS objects by namespace ("" for none), and the interfaces added by name */
    private final Map<String, Object> javaScriptObjects = new HashMap<>();

    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Keeps an object whose @JavascriptInterface methods the page calls as namespace.method; a null
     * namespace means the methods are called by their bare names.
     */
    public void addJavascriptObject(Object object, String namespace) {
        javaScriptObjects.put(namespace == null ? "" : namespace, object);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        javaScriptObjects.put(name, object);
    }

    /**
     * Calls "namespace.method" (or "method") on a kept object with arg, and with handler when the
     * method takes a CompletionHandler, as the page's JS does. Returns the method's result.
     */
    public Object callJavascriptObject(String namespaceDotMethod, Object arg, CompletionHandler handler) {
        int dot = namespaceDotMethod.lastIndexOf('.');
        String namespace = dot < 0 ? "" : namespaceDotMethod.substring(0, dot);
        String name = namespaceDotMethod.substring(dot + 1);
        Object object = javaScriptObjects.get(namespace);
        if (object != null) {
            for (Method method : object.getClass().getMethods()) {
                if (!method.getName().equals(name) || !method.isAnnotationPresent(JavascriptInterface.class)) {
                    continue;
                }
                method.setAccessible(true);
                int count = method.getParameterTypes().length;
                try {
                    if (count == 2) {
                        return method.invoke(object, arg, handler);
                    }
                    return count == 1 ? method.invoke(object, arg) : method.invoke(object);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException("no JS method " + namespaceDotMethod);
    }

    /** Runs window.method(args...) in the page and hands its JSON result, parsed, to handler. */
    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        String json = new JSONArray(Arrays.asList(args)).toString();
        String script = "window." + method + "(" + json.substring(1, json.length() - 1) + ")";
        evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onReceiveValue(String value) {
                if (handler == null) {
                    return;
                }
                Object result = null;
                try {
                    result = value == null ? null : new JSONTokener(value).nextValue();
                } catch (JSONException e) {
                    result = value;
                }
                handler.onValue(result == JSONObject.NULL ? null : (T) result);
            }
        });
    }

    /** Runs script in the page on the main thread, ignoring its result. */
    public void evaluateJavascript(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }
}
