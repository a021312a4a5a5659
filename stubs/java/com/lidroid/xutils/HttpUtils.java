/*
 * Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry here). send() makes the
 * request with OkHttp and answers the callback on the main thread: the body as text on a 2xx
 * status, else onFailure with the body (or the error) as its message. This stand-in keeps no
 * HTTP cache, so the cache settings change nothing.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long soTimeout = 15000;

    public void configSoTimeout(int timeout) {
        soTimeout = timeout;
    }

    /**
     * In xUtils 2 this and configDefaultHttpCacheExpiry keep GET results in an in-memory cache for
     * the given milliseconds; both bodies are empty here.
     */
    public void configCurrentHttpCacheExpiry(long expiry) {
    }

    public void configDefaultHttpCacheExpiry(long expiry) {
    }

    /**
     * Returns nothing in this stub, while xUtils 2 returns an HttpHandler through which the
     * request can be cancelled.
     */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                         final RequestCallBack<T> callBack) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        Request.Builder request = new Request.Builder();
        for (String[] p : params.queryParameters) {
            urlBuilder.addQueryParameter(p[0], p[1]);
        }
        for (String[] h : params.headers) {
            request.header(h[0], h[1]);
        }
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(soTimeout, TimeUnit.MILLISECONDS).build();
        client.newCall(request.url(urlBuilder.build()).method(method.name(), null).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callBack, new HttpException(e.getMessage(), e), e.getMessage());
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                if (!response.isSuccessful()) {
                    // The response body goes to onFailure as msg in this stub, which is what lets
                    // a toast show the server's text.
                    fail(callBack, new HttpException(response.code() + " " + response.message(), null), body);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(new ResponseInfo<>((T) body));
                    }
                });
            }
        });
    }

    private static void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
