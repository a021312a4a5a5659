package com.torbelor.gzscitechpark.http.Interceptor;

import com.torbelor.gzscitechpark.callback.DownloadCallback;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 文件下载拦截器：读取响应体时报告进度
 */
public class DownloadInterceptor implements Interceptor {
    private final DownloadCallback callback;

    public DownloadInterceptor(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Response response = chain.proceed(chain.request());
        final ResponseBody body = response.body();
        final BufferedSource source = Okio.buffer(new ForwardingSource(body.source()) {
            private long read = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long count = super.read(sink, byteCount);
                if (count != -1) {
                    read += count;
                    callback.onProgress(read, body.contentLength());
                }
                return count;
            }
        });
        return response.newBuilder().body(new ResponseBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public BufferedSource source() {
                return source;
            }
        }).build();
    }
}
