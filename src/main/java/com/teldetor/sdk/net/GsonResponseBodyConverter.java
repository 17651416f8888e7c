/*
 * Parses a response body into the requested type with Gson and, for ToJsonResp results, also keeps
 * the raw JSON text.
 */
package com.teldetor.sdk.net;

import com.google.gson.Gson;
import com.teldetor.sdk.bean.ToJsonResp;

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
        // The whole body is read into memory once, so the same text feeds both parsing and
        // setJson.
        String json = value.string();
        T t = gson.fromJson(json, type);
        if (t instanceof ToJsonResp) {
            ((ToJsonResp) t).setJson(json);
        }
        value.close();
        return t;
    }
}
