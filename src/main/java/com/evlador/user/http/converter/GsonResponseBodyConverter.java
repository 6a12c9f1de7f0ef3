/*
 * Converts a Retrofit response body into the requested type with Gson, after first parsing it with
 * fastjson to read a "status" flag. A body whose "status" is false becomes an ApiException
 * carrying the body's "message" and "code". A body with no "status" key counts as success. Text
 * that either parser rejects becomes an ApiException with code -1.
 */
package com.evlador.user.http.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obdavex.library.util.KLoger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evlador.user.exception.ApiException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() reads the whole body into memory once, so the same text can be parsed twice,
        // first by fastjson and then by Gson.
        String response = value.string();
        KLoger.e("data-->", response);
        try {
            JSONObject json = JSON.parseObject(response);
            Boolean status = false;
            if (json.containsKey("status")) {
                status = json.getBoolean("status");
            }else {
                status = true;
            }
            if ( ! status) {
                // Example: {"status":false,"message":"x","code":401} throws ApiException("x", 401)
                // before Gson ever sees the body.
                throw new ApiException(json.getString("message"), json.getInteger("code"));
            }
            return gson.fromJson(response, type);
        } catch (JsonSyntaxException | com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
            // A body that either parser can't read, such as an HTML error page, becomes code -1;
            // the finally block closes the body on every path.
            throw new ApiException("JSON解析失败!", -1);
        } finally {
            value.close();
        }
    }
}
