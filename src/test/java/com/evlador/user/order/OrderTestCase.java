package com.evlador.user.order;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evlador.user.AppTestCase;
import com.evlador.user.model.UserInfoEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import server.Server;

/** Helpers of the order tests: the dialog on screen, and orders set up at the stand-in as the app asks for them. */
abstract class OrderTestCase extends AppTestCase {

    /** Waits until no request's progress dialog is on screen. */
    static void settle() {
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        });
    }

    /** The row at this position of a list, laid out as on a phone's screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    /** The swipe up that ends at the last row, as RecyclerView reports it to its scroll listeners. */
    @SuppressWarnings("unchecked")
    static void swipeUpAtTheEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        row(list, 0);
        for (RecyclerView.OnScrollListener l : (List<RecyclerView.OnScrollListener>) field(list, "mScrollListeners")) {
            l.onScrolled(list, 0, 40);
            l.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    /** The first view of this type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the screen's pay types: its pay dialog takes the list that the screen holds when it opens. */
    static void payTypesLanded(Activity screen) {
        waitFor(() -> field(screen, "payTypeList") != null);
    }

    /** Sets a screen's field, as its own code does when an answer lands. */
    static void set(Object owner, String name, Object value) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    static Intent orderIntent(String id) {
        return new Intent().putExtra("order_id", id);
    }

    /** A request to the stand-in with the signed-in user's token, as the app sends it; returns the reply. */
    static JsonObject request(String method, String path, String... form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + Server.configPort() + "/" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Bearer " + UserInfoEntity.getInstance().read().getToken());
            if ("POST".equals(method)) {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < form.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
                            .append(URLEncoder.encode(form[i + 1], "UTF-8"));
                }
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A lease of these batteries submitted at the stand-in; returns its order id. */
    static String submitLease(String... codes) {
        String[] form = new String[codes.length * 2];
        for (int i = 0; i < codes.length; i++) {
            form[2 * i] = "code[" + i + "]";
            form[2 * i + 1] = codes[i];
        }
        return request("POST", "api/lease/submit", form).getAsJsonObject("data").get("order_id").getAsString();
    }

    /** A lease of four batteries (100000000001-4 unless named), paid from the balance: status "leased". */
    static String leased(String... codes) {
        String id = codes.length > 0 ? submitLease(codes) : submitLease("100000000001", "100000000002", "100000000003", "100000000004");
        request("POST", "api/lease/" + id + "/pay");
        return id;
    }

    /** The order as the stand-in now holds it. */
    static JsonObject order(String id) {
        return request("GET", "api/lease/" + id + "/info").getAsJsonObject("data");
    }
}
