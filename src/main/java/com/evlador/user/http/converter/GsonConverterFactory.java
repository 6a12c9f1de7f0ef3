/*
 * Plugs one Gson into Retrofit: for any reply type it returns a GsonResponseBodyConverter holding
 * that Gson and the target type. Request-body conversion is left to the Converter.Factory default.
 */
package com.evlador.user.http.converter;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 响应体交给 GsonResponseBodyConverter：先查 status，再由 Gson 解析
 */
public final class GsonConverterFactory extends Converter.Factory {
    private final Gson gson;

    /**
     * Each create() call builds a new default Gson.
     */
    public static GsonConverterFactory create() {
        return new GsonConverterFactory(new Gson());
    }

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new GsonResponseBodyConverter<>(gson, type);
    }
}
