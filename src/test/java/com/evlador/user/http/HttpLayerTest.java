/*
 * Tests the HTTP layer without a real network. exchange builds an OkHttpClient whose last
 * interceptor records the outgoing request in sent and makes up a reply with the given status and
 * body, so ErrorHandlerInterceptor handles it as if it came off the wire; failure turns that into
 * the ApiException the interceptor throws. The converter is driven directly, without Retrofit,
 * while the last two tests go through real screens and ErrorUils. sent holds only the latest
 * request, so header checks must follow the exchange they inspect.
 */
package com.evlador.user.http;

import android.content.pm.ApplicationInfo;

import com.evlador.user.AppTestCase;
import com.evlador.user.R;
import com.evlador.user.base.BaseApplication;
import com.evlador.user.exception.ApiException;
import com.evlador.user.exception.ErrorHandlerInterceptor;
import com.evlador.user.http.converter.GsonConverterFactory;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.model.AdEntityNew;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.ui.ChangePhoneActivity;
import com.evlador.user.ui.ForgetPwdActivity;
import com.evlador.user.ui.LoginActivity;
import com.evlador.user.utils.InputFormatUtils;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.lang.annotation.Annotation;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import server.Server;

import static com.evlador.user.auth.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The HTTP layer's branches: the converter's status check, the interceptor's headers and error codes, and how errors reach the user. */
public class HttpLayerTest extends AppTestCase {
    /**
     * Overwritten by each exchange; read only after exchange returns.
     */
    private Request sent;

    /** Sends a request through the app's interceptor to a network that answers with this status and body. */
    private String exchange(int status, String body) throws Exception {
        // OkHttp runs application interceptors in the order they were added, so
        // ErrorHandlerInterceptor adds its headers before the lambda records the request, and it
        // sees the made-up response on the way back. In the other order, sent would lack the
        // headers and no error mapping would happen.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ErrorHandlerInterceptor()).addInterceptor(chain -> {
            sent = chain.request();
            // Response.Builder refuses to build without a request, protocol, code and non-null
            // message, so each is set even though the test ignores most of them.
            return new Response.Builder().request(sent).protocol(Protocol.HTTP_1_1).code(status).message("")
                    .body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), body)).build();
        }).build();
        // The URL is never contacted because the lambda answers without calling proceed;
        // try-with-resources closes the body after it is read.
        try (Response response = client.newCall(new Request.Builder().url("http://localhost:8090/api/user/info").build()).execute()) {
            return response.body().string();
        }
    }

    /**
     * Returns the thrown exception for inspection; a status the interceptor lets through ends in
     * an AssertionError naming it.
     */
    private ApiException failure(int status, String body) throws Exception {
        try {
            exchange(status, body);
        } catch (ApiException e) {
            return e;
        }
        throw new AssertionError("no ApiException for " + status);
    }

    @Test
    public void converterRefusesStatusFalseAndABodyOfAnotherShape() throws Exception {
        // The target type is BaseModel<List<AdEntityNew>>, so a data field that is not a list
        // cannot be parsed.
        Converter<ResponseBody, ?> converter = GsonConverterFactory.create().responseBodyConverter(
                new TypeToken<BaseModel<List<AdEntityNew>>>() { }.getType(), new Annotation[0], null);
        MediaType json = MediaType.parse("application/json");
        try {
            // status false: the exception carries the body's own message and code (400) rather
            // than any parse error.
            converter.convert(ResponseBody.create(json, "{\"status\":false,\"code\":400,\"message\":\"验证码错误\"}"));
            fail();
        } catch (ApiException e) {
            assertEquals("验证码错误", e.getMessage());
            assertEquals(400, e.getCode());
        }
        try {
            // status true but data is a string where a list is expected, so parsing fails with
            // code -1.
            converter.convert(ResponseBody.create(json, "{\"status\":true,\"data\":\"none\"}"));
            fail();
        } catch (ApiException e) {
            assertEquals("JSON解析失败!", e.getMessage());
            assertEquals(-1, e.getCode());
        }
        // A body with no status field at all converts normally: only an explicit false is refused.
        BaseModel<?> ads = (BaseModel<?>) converter.convert(ResponseBody.create(json, "{\"data\":[{\"id\":\"1\"}]}"));
        assertEquals(1, ((List<?>) ads.getData()).size());
    }

    @Test
    public void interceptorSendsTheAppHeadersAndTheStoredUsersToken() throws Exception {
        exchange(200, "{}");
        assertEquals("Android", sent.header("os"));
        assertEquals("2", sent.header("os-type"));
        assertEquals(InputFormatUtils.getVersionName(BaseApplication.getInstance()), sent.header("version"));
        // No user is stored yet, so no Authorization header is sent; after signIn the same request
        // carries "Bearer " plus the stored token.
        assertNull(sent.header("Authorization"));
        signIn();
        exchange(200, "{}");
        assertEquals("Bearer " + UserInfoEntity.getInstance().read().getToken(), sent.header("Authorization"));
    }

    @Test
    public void interceptorTurnsHttpErrorsIntoApiExceptions() throws Exception {
        // For a 400 with a JSON body, the code comes from the body (422), not from the HTTP
        // status.
        ApiException e = failure(400, "{\"status\":false,\"code\":422,\"message\":\"请输入手机号码\"}");
        assertEquals(422, e.getCode());
        assertEquals("请输入手机号码", e.getMessage());
        // A non-JSON body yields a fixed code and message instead.
        e = failure(400, "Bad Request");
        assertEquals(221133, e.getCode());
        assertEquals("服务返回不是json!", e.getMessage());
        e = failure(404, "{}");
        assertEquals("接口不存在!", e.getMessage());
        e = failure(500, "{}");
        assertEquals("服务端出错!", e.getMessage());
        assertEquals(500, e.getCode());
    }

    @Test
    public void debugBuildLogsAReplyAndStillHandsItOn() throws Exception {
        // Setting FLAG_DEBUGGABLE makes isAPPDEBUG true, so the reply goes through the logging
        // path; the returned body must still be unchanged, which shows logging does not consume
        // it.
        BaseApplication.getInstance().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(BaseApplication.getInstance().isAPPDEBUG());
        assertEquals("{\"status\":true,\"message\":\"ok\"}", exchange(200, "{\"status\":true,\"message\":\"ok\"}"));
    }

    @Test
    public void networkFailureIsToldToTheUser() {
        ForgetPwdActivity forget = launch(ForgetPwdActivity.class, null);
        // Stopped after the screen is up, so only the verify-code request fails; the button text
        // must come back to its idle label.
        Server.stop();
        type(forget, R.id.phoneEdit, PHONE);
        click(forget, R.id.changePhoneUI_verifyCodeButton);
        waitForToast("请检查网络连接!");
        assertEquals("获取验证码", text(forget, R.id.changePhoneUI_verifyCodeButton));
    }

    @Test
    public void errorCode80000EndsTheSessionAndOpensSignIn() {
        signIn();
        ChangePhoneActivity change = launch(ChangePhoneActivity.class, null);
        // Calls the error handler directly with code 80000; the test expects the toast, the stored
        // user cleared, LoginActivity started and the calling screen finishing.
        ErrorUils.httpError(new ApiException("登录已过期，请重新登录", 80000), change, null);
        idle();
        assertEquals("登录已过期，请重新登录", lastToast());
        assertNull(UserInfoEntity.getInstance().read());
        follow(LoginActivity.class);
        assertTrue(change.isFinishing());
    }
}
