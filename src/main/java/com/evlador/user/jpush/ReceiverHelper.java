/*
 * Routes a push message's JSON payload to a screen chosen by its "type" field. "url" opens the web
 * view with the link, and "weex" builds WeexPageParams from "route", "url" and the optional
 * "extra" object. "native" picks a native page by route, while "txt" and unknown types do nothing.
 * goPage starts the target directly when this app already has a task, and otherwise starts the map
 * screen with the target stacked on top.
 */
package com.evlador.user.jpush;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.WebViewActivity;
import com.evlador.user.ui.WeexPageActivity;
import com.evlador.user.weex.model.WeexPageParams;

import java.util.List;

public class ReceiverHelper {
    public static void sliderType(Context context, JSONObject message) {
        // The payload must carry "type"; a switch on a null String throws NullPointerException.
        String type = message.getString("type");

        switch (type) {
            case "txt":
                break;
            case "url":
                String url = message.getString("url");
                Intent webIntent = new Intent(context, WebViewActivity.class);
                // The "type" extra is "url" here and "id" in the article branch, telling the
                // receiver what "params" holds.
                webIntent.putExtra("type", "url");
                webIntent.putExtra("params", url);
                goPage(context, webIntent);
                break;
            case "weex":
                String route = null;
                String bar = null;
                String title = null;
                route = message.getString("route");
                String weexUrl = message.getString("url");
                JSONObject queryJson = message.getJSONObject("extra");
                if (queryJson != null) {
                    title = queryJson.getString("title");
                    bar = queryJson.getString("bar");
                }

                WeexPageParams weexPageParams = new WeexPageParams();

                // The route names the page, falling back to the url. Example:
                // {"type":"weex","url":"a.js"} with no route gives the name "a.js".
                weexPageParams.setName(route != null ? route : weexUrl);
                if (bar != null) {
                    weexPageParams.setBar(bar);
                }
                if (title != null) {
                    weexPageParams.setTitle(title);
                }
                if (weexUrl != null) {
                    // Only the relative path comes from the payload and the host is fixed, so
                    // "a.js" becomes this base followed by "a.js".
                    weexPageParams.setUrl("https://user-weex-v3.app.example/" + weexUrl);
                }
                // The whole "extra" object, title and bar included, is passed on as the query and
                // may be null.
                weexPageParams.setQuery(queryJson);

                Intent intent = new Intent(context, WeexPageActivity.class);
                intent.putExtra("params", weexPageParams);
                goPage(context, intent);
                break;
            case "native":
                String page = message.getString("route");
                // An empty string keeps null out of the switch in goNativePage and lands in its
                // default branch, the map screen.
                if (page == null) {
                    page = "";
                }
                JSONObject extras = message.getJSONObject("extra");
                goNativePage(context, page, extras);
                break;
            default:
        }
    }

    private static void goNativePage(Context context, String page, JSONObject extras) {
        switch (page) {
            case "article":
                String id = null;
                if (extras != null && extras.containsKey("id")) {
                    // Without an id the web view still opens, with a null "params" extra.
                    id = extras.getString("id");
                }
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("type", "id");
                intent.putExtra("params", id);
                goPage(context, intent);
                break;
            default:
                Intent mainIntent = new Intent(context, MapLocActivity.class);
                // Unlike goPage, this starts the map screen directly and clears any activities
                // above an existing instance of it.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);
        }
    }

    private static void goPage(Context context, Intent intent) {
        if (hasAppTask(context)) {
//            app已在运行
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent mainIntent = new Intent(context, MapLocActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // startActivities builds a back stack with the map screen below the target, so Back
            // leads into the app.
            context.startActivities(new Intent[]{mainIntent, intent});
        }
    }

    private static boolean hasAppTask(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean hasTask = false;
        List<ActivityManager.RunningTaskInfo> tasks =
                am.getRunningTasks(50);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            // A task counts if either its base or its top activity belongs to this package; at
            // most 50 tasks are examined.
            if (task.baseActivity.getPackageName().equals(context.getPackageName()) || task.topActivity.getPackageName().equals(context.getPackageName())) {
                hasTask = true;
                break;
            }
        }
        return hasTask;
    }
}
