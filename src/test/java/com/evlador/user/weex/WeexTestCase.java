package com.evlador.user.weex;

import android.content.Intent;

import com.evlador.user.AppTestCase;
import com.evlador.user.ui.WeexPageActivity;
import com.evlador.user.weex.model.WeexPageParams;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Plays Weex pages: a page hosted as the app hosts it, and its calls into the registered modules. */
public abstract class WeexTestCase extends AppTestCase {

    protected static WeexPageParams params(String name, String title) {
        WeexPageParams p = new WeexPageParams();
        p.setName(name);
        p.setTitle(title);
        p.setUrl("https://user-weex-v3.app.example/app/" + name + "/index.weex");
        return p;
    }

    /** A page shown in WeexPageActivity, rendered. */
    protected static WeexPageActivity host(String name) {
        return launch(WeexPageActivity.class, new Intent().putExtra("params", params(name, name)));
    }

    /** The live instance of the page registered under name. */
    protected static WXSDKInstance page(String name) {
        return WeexManager.getWeexManager().getPages().get(name);
    }

    protected static List<String> events(WXSDKInstance page) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : page.getGlobalEvents()) names.add(e.getKey());
        return names;
    }

    /** A page's callback: keeps each answer. */
    public static class Answers implements JSCallback {
        public final List<Object> got = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            got.add(data);
        }

        public Object last() {
            return got.isEmpty() ? null : got.get(got.size() - 1);
        }
    }
}
