/*
 * Builds Retrofit-backed Service instances on top of one OkHttpClient that every RetrofitManager
 * shares. The client is created lazily on the first build() and kept in a static field, so its
 * disk cache, timeouts and interceptors apply to all callers. A listener passed to
 * setDownloadListener before build() only affects a per-call copy of that client. Typical use is
 * RetrofitManager.builder().setDownloadListener(cb).build(); getService() afterwards returns that
 * same Service.
 */
package com.torbelor.gzscitechpark.http.manager;

import com.torbelor.gzscitechpark.app.App;
import com.torbelor.gzscitechpark.callback.DownloadCallback;
import com.torbelor.gzscitechpark.http.Interceptor.DownloadInterceptor;
import com.torbelor.gzscitechpark.http.Interceptor.HttpLoggingInterceptor;
import com.torbelor.gzscitechpark.http.converter.CustomConverterFactory;
import com.torbelor.gzscitechpark.http.server.Server;
import com.torbelor.gzscitechpark.http.service.Service;
import com.torbelor.gzscitechpark.utils.Logger;
import com.torbelor.gzscitechpark.utils.NetUtil;
import com.torbelor.gzscitechpark.utils.SpUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * @Description: Retrofit-rxjava封装OkHttpClient管理类
 * <br>
 */
public class RetrofitManager {

    /**
     * The max-stale here equals CACHE_STALE_SEC, which is 60 * 60 * 24 * 2 = 172800 seconds.
     */
    public static final String CACHE_CONTROL_CACHE = "only-if-cached,max-stale=172800";
    public static final String CACHE_CONTROL_NETWORK = "max-age=0";
    public static final long CACHE_STALE_SEC = 60 * 60 * 24 * 2; //缓存过时的秒数，48小时

    public static final Logger logger = Logger.getLogger();//日志工具类

    /**
     * Null until build() runs, and replaced by a new Service on every later build().
     */
    private Service service;
    private DownloadCallback downloadListener;

    /**
     * Each call gives a fresh manager, so a download listener set on one never reaches another.
     */
    public static RetrofitManager builder() {
        return new RetrofitManager();
    }

    public Service getService() {
        return service;
    }

    /**
     * Static and shared by all managers; it is written once, under the class lock in
     * initOkHttpClient.
     */
    private static OkHttpClient okHttpClient;//网络请求客户端

    /**
     * 初始化okhttpClient
     */
    private void initOkHttpClient() {
        // Double-checked: the outer test skips the lock once the client exists, and the inner test
        // stops a thread that waited on the lock from building a second client.
        if (okHttpClient == null) {
            synchronized (RetrofitManager.class) {
                if (okHttpClient == null) {
                    logger.e("初始化mOkHttpClient");
                    File cacheFile = new File(App.getInstance().getCacheDir(), "HttpCache");
                    // 1024 * 1024 * 100 = 104857600 bytes of disk cache in the app cache
                    // directory.
                    Cache cache = new Cache(cacheFile, 1024 * 1024 * 100); //100Mb
                    // Registered as a network interceptor, so it sees requests on their way to the
                    // server and responses before OkHttp's cache stores them. The token is read
                    // from SpUtil on every request, so a changed token applies without rebuilding
                    // the client.
                    Interceptor cacheInterceptor = new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            //公共参数，可以根据需要自行添加
                            request = request.newBuilder()
                                    .header("x-token",
                                            SpUtil.getString("token")).header("Content-Type",
                                            "application/json").build();
                            //如果没有网络则启用 FORCE_CACHE 策略
                            if (!NetUtil.isConnected(App.getInstance())) {
                                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                                logger.e("no network");
                            }

                            // Connectivity is checked again after proceed, so the choice of
                            // response header follows the state at the moment the response
                            // returns.
                            Response originalResponse = chain.proceed(request);
                            //网络OK，让HttpResponseCache自行处理
                            if (NetUtil.isConnected(App.getInstance())) {
                                String cacheControl = request.cacheControl().toString();    //获取请求的cache-control值

                                return originalResponse.newBuilder()
                                        .header("Cache-Control", cacheControl)  //add缓存，获取
                                        .removeHeader("Pragma")
                                        .build();

                            } else {
                                //无网络时直接读取缓存
                                return originalResponse.newBuilder()
                                        .header("Cache-Control",
                                                "public, only-if-cached, max-stale=" + CACHE_STALE_SEC)
                                        .removeHeader("Pragma")
                                        .build();
                            }
                        }
                    };

                    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                    // Application interceptors run before network interceptors, so the logger sees
                    // each request before the token and content-type headers are added.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .addNetworkInterceptor(cacheInterceptor)    //网络拦截
                            .addInterceptor(loggingInterceptor);    //日志拦截

                    // Connecting may take at most 3 seconds, while reads and writes each get 30
                    // seconds.
                    okHttpClient = builder
                            .connectTimeout(3000L, TimeUnit.MILLISECONDS)//添加超时时间
                            .writeTimeout(30L, TimeUnit.SECONDS)//添加超时时间
                            .readTimeout(30L, TimeUnit.SECONDS)//添加超时时间
                            .cache(cache) //添加缓存
                            .build();

                }
            }
        }
    }


    /**
     * 添加文件下载监听
     *
     * @param downloadListener
     */
    public RetrofitManager setDownloadListener(DownloadCallback downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    /**
     * 获取baseUrl
     *
     * @return
     */
    private String getHost() {
        return Server.BASE_URL;
    }

    /**
     * 构造接口定义对象
     *
     * @return
     */
    public Service build() {
        initOkHttpClient();
        OkHttpClient client = okHttpClient;
        if (downloadListener != null) {
            //文件下载拦截器，只加在本次构造的客户端上
            DownloadInterceptor downloadInterceptor = new DownloadInterceptor(downloadListener);
            // newBuilder() derives a client from the shared one; the download interceptor is added
            // only to this copy, and the shared client stays unchanged for other callers.
            client = okHttpClient.newBuilder().addInterceptor(downloadInterceptor).build();
        }

        // Every call builds a new Retrofit for Server.BASE_URL with the project's converter and
        // the RxJava call adapter, so Service methods can return RxJava observables.
        service = new Retrofit.Builder()
                .baseUrl(getHost())
                .client(client)
                //添加自定义GsonConverterFactory用于处理后台返回参数
                .addConverterFactory(CustomConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Service.class);
        return service;
    }
}
