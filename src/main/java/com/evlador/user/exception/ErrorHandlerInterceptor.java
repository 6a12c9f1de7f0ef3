/*
 * Adds client headers to each outgoing OkHttp request and turns error statuses in plain-text
 * responses into ApiException. Every request gets version, os and os-type headers, and a Bearer
 * Authorization header is added only when a stored user exists. After the call, a body that is not
 * content-encoded is fully buffered and checked with isPlaintext. Only then are 400, 404 and 500
 * mapped to exceptions; other responses are returned as received.
 */
package com.evlador.user.exception;

import android.util.Log;

import com.obdavex.library.util.KLoger;
import com.obdavex.library.util.KSystemUtil;
import com.evlador.user.base.BaseApplication;
import com.evlador.user.model.UserInfoEntity;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析全局异常拦截器
 */
public class ErrorHandlerInterceptor implements Interceptor {
    private final String TAG = "SERVICE_LOG";
    private final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request;
        // The user is read on every request, so a login or logout takes effect on the next call.
        UserInfoEntity userInfoEntity = UserInfoEntity.getInstance().read();
        if (userInfoEntity != null) {
            KLoger.e("---"+"用户存在>>>>");
            request = chain.request().newBuilder()
                    .addHeader("version", String.valueOf(KSystemUtil.getVersionName(BaseApplication.getInstance())))
                    .addHeader("os", "Android")
                    .addHeader("os-type", "2")
                    .addHeader("Authorization", "Bearer " + userInfoEntity.getToken())
                    .build();
        } else {
            KLoger.e("---"+"用户不存在>>>>");
            request = chain.request().newBuilder()
                    .addHeader("version", String.valueOf(KSystemUtil.getVersionName(BaseApplication.getInstance())))
                    .addHeader("os", "Android")
                    .addHeader("os-type", "2")
                    .build();
        }

        KLoger.e(TAG, "--请求url-->>" + request.url());
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        // OkHttp reports -1 when the length is unknown, so only an explicit zero length skips the
        // status checks below.
        long contentLength = responseBody.contentLength();
        //1.2请求发生错误
        if (!bodyEncoded(response.headers())) {
            BufferedSource source = responseBody.source();
            // Buffering lets the body be inspected here while the caller can still read it from
            // the returned response.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();
            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(UTF8);
                } catch (UnsupportedCharsetException e) {
                    // An unknown charset returns the response untouched instead of failing the
                    // call.
                    return response;
                }
            }
            if (isPlaintext(buffer)) {
                if (contentLength != 0) {
                    Log.e(TAG, "code--result->" + response.code());
                    // A 400 body is expected to be JSON with "message" and "code", which become
                    // the exception's text and code.
                    if (response.code() == 400) {
                        try {
                            String result = response.body().string();
                            // If the body is not JSON or lacks either key, the JSONException leads
                            // to a fixed message with code 221133.
                            JSONObject json = new JSONObject(result);
                            String message = json.getString("message");
                            int code = json.getInt("code");
                            //拦截数据,往外抛数据
                            throw new ApiException(message,code);
                        } catch (JSONException e) {
                            //服务端返回的不是json
                            throw new ApiException("服务返回不是json!",221133);
                        }finally {
                            //释放资源
                            response.close();
                        }
                    } else if (response.code() == 404) {
                        //释放资源
                        response.close();
                        throw new ApiException("接口不存在!",404);
                    } else if (response.code() == 500) {
                        //释放资源
                        response.close();
                        throw new ApiException("服务端出错!",500);
                    }
                    // Only 200 bodies are logged, and only in debug builds. clone() reads a copy,
                    // so the buffered body stays unread for the caller.
                    if (BaseApplication.getInstance().isAPPDEBUG() && response.code() == 200) {
                        Log.e(TAG, "--response->" + buffer.clone().readString(charset));
                    }
                } else {
                    Log.e(TAG, "===contentLength==没有返回数据1");
                }
            }
        }
        return response;
    }

    /**
     * Samples at most the first 64 bytes and up to 16 code points; for example, a 10-byte body
     * copies all 10 bytes. Any control character other than whitespace marks the body as binary.
     */
    boolean isPlaintext(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * Any Content-Encoding other than identity, such as gzip, means the bytes are compressed, so
     * the body is not inspected.
     */
    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }
}
