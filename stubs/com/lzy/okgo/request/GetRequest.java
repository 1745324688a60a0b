// Small working replacement for the OkGo http library (not served by any registry): GET, params as query parameters.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder createRequest() {
        HttpUrl httpUrl = HttpUrl.get(url);
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if ("".equals(httpUrl.encodedQuery())) { // 地址以"?"结尾
            builder.query(null);
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new okhttp3.Request.Builder().url(builder.build()).get();
    }
}
