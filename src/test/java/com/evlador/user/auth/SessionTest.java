/*
 * Covers the text pages reached from the sign-in link and from push actions, and what a request
 * with an unknown token does to the session. Pages open either from a click in an activity or from
 * a JSON action passed to ReceiverHelper.sliderType. Each resulting WebViewActivity is picked up
 * with follow. The expired-session case checks that the saved UserInfoEntity is cleared and that
 * sign-in opens with no toast or dialog.
 */
package com.evlador.user.auth;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.evlador.user.AppTestCase;
import com.evlador.user.R;
import com.evlador.user.jpush.ReceiverHelper;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.ui.LoginActivity;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.SetPwdActivity;
import com.evlador.user.ui.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.evlador.user.auth.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A10 the text pages, A11 log out, A12 a session the server no longer knows. */
public class SessionTest extends AppTestCase {

    @Test
    public void agreementLinkOnTheSignInScreenShowsItsText() {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.loginUI_protocolTx);
        WebViewActivity page = follow(WebViewActivity.class);
        waitFor(() -> "用户协议".equals(text(page, R.id.titleName)));
        waitFor(() -> text(page, R.id.html_tv).contains("欢迎使用电池租赁服务"));
        // The agreement is shown as text in html_tv, so the web view stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.ds_web).getVisibility());
    }

    @Test
    public void articleAndWebActionsOpenTheTextPageByIdAndByUrl() {
        // Launching the main screen and then draining every intent it started leaves the queue
        // empty. Each follow below therefore gets the intent that sliderType starts.
        launch(MapLocActivity.class, null);
        while (nextStarted() != null) ;
        // A native action with route article opens the page by the id in extra. The page then
        // loads the article's title and body into the text views.
        ReceiverHelper.sliderType(RuntimeEnvironment.getApplication(),
                JSON.parseObject("{\"type\":\"native\",\"route\":\"article\",\"extra\":{\"id\":\"1\"}}"));
        WebViewActivity article = follow(WebViewActivity.class);
        waitFor(() -> "电池保养小知识".equals(text(article, R.id.titleName)));
        waitFor(() -> text(article, R.id.html_tv).contains("电池不要亏电存放"));

        String url = "http://localhost:8090/files/article1.png";
        // A url action shows the web view instead and loads the given address into it, which is
        // read back through the shadow's last loaded URL.
        ReceiverHelper.sliderType(RuntimeEnvironment.getApplication(), JSON.parseObject("{\"type\":\"url\",\"url\":\"" + url + "\"}"));
        WebViewActivity web = follow(WebViewActivity.class);
        assertEquals(View.VISIBLE, web.findViewById(R.id.ds_web).getVisibility());
        assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.ds_web)).getLastLoadedUrl());
    }

    @Test
    public void requestWithAnExpiredSessionOpensSignInWithoutAMessage() {
        // Saving a token the server does not recognise makes the next authenticated request fail
        // as an unknown session.
        UserInfoEntity stale = UserInfoEntity.getInstance();
        stale.setToken("expired");
        stale.save();
        SetPwdActivity setPwd = launch(SetPwdActivity.class, new android.content.Intent().putExtra("type", 1));
        type(setPwd, R.id.password_et, "new123");
        type(setPwd, R.id.password_again_et, "new123");
        // This submit sends the request that carries the stale token.
        click(setPwd, R.id.commitButton);
        // read returning null shows the saved user data was cleared.
        waitFor(() -> UserInfoEntity.getInstance().read() == null);
        follow(LoginActivity.class);
        assertTrue(setPwd.isFinishing());
        // No toast and no showing dialog means sign-in opens without any message.
        assertNull(lastToast());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
