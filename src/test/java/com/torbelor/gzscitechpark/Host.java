/*
 * Shared Robolectric base for the activity tests. A static MockWebServer, started when the class
 * loads on the port taken from the server.url system property, records every request and answers
 * from the answers map. Before each test, reset empties that state and, through reflection, clears
 * the Rxbus subscriptions and the permission manager's pending map. The helpers start MainActivity
 * with chosen permissions, act as the page on the JS bridge, and pump the main looper while
 * waiting for URLs, scripts or other conditions.
 */
package com.torbelor.gzscitechpark;

import android.app.Activity;
import android.os.Looper;
import android.util.SparseArray;
import android.webkit.WebView;

import com.anthonycr.grant.PermissionsManager;
import com.torbelor.gzscitechpark.activity.MainActivity;
import com.torbelor.gzscitechpark.utils.Rxbus;
import com.torbelor.gzscitechpark.view.jsbridge.BridgeWebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试宿主：本机的服务器（地址为server.url），启动应用，让主线程运行，以页面的身份调用JS桥
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    /** 路径中包含key的请求得到的应答，其余回答{} */
    public static final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /**
     * Thread-safe collections, because the server records requests on its own thread while tests
     * read them.
     */
    public static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    public static final MockWebServer server = new MockWebServer();
    public static final String STORAGE = "android.permission-group.STORAGE";

    static {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                for (Map.Entry<String, MockResponse> answer : answers.entrySet()) {
                    // Matching is by substring of the path; when several keys match,
                    // ConcurrentHashMap iteration order decides which answer wins.
                    if (request.getPath().contains(answer.getKey())) {
                        return answer.getValue();
                    }
                }
                return new MockResponse().setBody("{}");
            }
        });
        try {
            // Only the port of server.url is used, and the property must be set for the class to
            // load.
            server.start(URI.create(System.getProperty("server.url")).getPort());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 清空服务器记录与前一个测试留下的订阅、权限请求
     */
    @Before
    public void reset() {
        answers.clear();
        requests.clear();
        ((SparseArray<?>) ReflectionHelpers.getField(Rxbus.getInstance(), "subjects")).clear();
        ((Map<?, ?>) ReflectionHelpers.getField(PermissionsManager.getInstance(), "pending")).clear();
    }

    /** 路径中含有part的第一个请求，没有时为null */
    public static RecordedRequest requested(String part) {
        for (RecordedRequest request : requests) {
            if (request.getPath().contains(part)) {
                return request;
            }
        }
        return null;
    }

    /** 授予权限后启动MainActivity */
    public static MainActivity startMain(String... granted) {
        // Permissions are granted before the activity is built so its startup sees them; calling
        // with no arguments grants nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    /** 页面加载完成（Robolectric的WebView不会自己回调） */
    public static void pageFinished(Activity activity) {
        WebView view = activity.findViewById(R.id.webview);
        // Calls the installed BridgeWebViewClient directly, which injects the bridge script and
        // sends any queued calls.
        shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
    }

    /** 以页面的身份调用原生处理器 */
    public static void callNative(Activity activity, String handler, String data) {
        ((BridgeWebView.Bridge) web(activity).getJavascriptInterface(BridgeWebView.INTERFACE_NAME))
                .send(handler, data, "");
        // The empty callback id means native responses are not sent back. Idling runs the handler
        // work that send posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 让主线程运行，直到条件成立（最多5秒） */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds with a 10 ms sleep give roughly five seconds, and the sleeps let background
        // work such as network replies post back between idles.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // Checks once more, so a timeout fails with a message instead of returning silently.
        assertTrue("timed out", condition.call());
    }

    public static void waitForUrl(final Activity activity, final String url) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares with the last URL the shadow WebView saw passed to loadUrl.
                return url.equals(web(activity).getLastLoadedUrl());
            }
        });
    }

    public static void waitForJs(final Activity activity, final String part) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the most recent evaluated script is inspected, so a later call can hide an
                // earlier match.
                String js = web(activity).getLastEvaluatedJavascript();
                return js != null && js.contains(part);
            }
        });
    }

    /** 让主线程运行一段时间，用于确认某事没有发生 */
    public static void run(long millis) throws Exception {
        // Example: run(200) idles and sleeps 20 times.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
