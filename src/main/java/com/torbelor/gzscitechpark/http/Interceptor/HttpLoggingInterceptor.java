package com.torbelor.gzscitechpark.http.Interceptor;

import com.torbelor.gzscitechpark.utils.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 网络日志拦截器：交给okhttp的logging-interceptor，经Logger输出
 */
public class HttpLoggingInterceptor implements Interceptor {
    public enum Level {NONE, BASIC, HEADERS, BODY}

    private final okhttp3.logging.HttpLoggingInterceptor delegate =
            new okhttp3.logging.HttpLoggingInterceptor(new okhttp3.logging.HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Logger.getLogger().i(message);
                }
            });

    public void setLevel(Level level) {
        delegate.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.valueOf(level.name()));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return delegate.intercept(chain);
    }
}
