/*
 * A WebView with a two-way message bridge between native handlers and page scripts. Each time a
 * page finishes loading it injects BRIDGE_JS, which defines window.WebViewJavascriptBridge. The
 * page calls native code through the AndroidBridge interface: Bridge.send looks up the handlers
 * map on the main thread. Native code calls page handlers through callHandler, which evaluates
 * _handle. startupCalls holds native-to-page calls from the start of a load until the script is
 * injected.
 */
package com.torbelor.gzscitechpark.view.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带JS桥的WebView。页面加载完成后注入页面端的WebViewJavascriptBridge；
 * 在此之前的callHandler先排队，注入后依次发出。
 * 页面调用原生：WebViewJavascriptBridge.callHandler(name, data, callback)
 * 原生调用页面：WebViewJavascriptBridge.registerHandler(name, function (data, callback) {...})
 */
public class BridgeWebView extends WebView {
    public static final String INTERFACE_NAME = "AndroidBridge";
    /**
     * Page side of the bridge. callHandler gives each callback an id (cb1, cb2, …) and sends the
     * data as a string, JSON-encoding non-strings. _callback runs and forgets the callback stored
     * under an id. _handle runs a registered page handler and returns its answer only if that
     * handler calls back synchronously; otherwise it returns null.
     */
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},c={},n=0;window.WebViewJavascriptBridge={"
            + "registerHandler:function(a,f){h[a]=f},"
            + "callHandler:function(a,d,f){var i='';if(f){i='cb'+(++n);c[i]=f}"
            + INTERFACE_NAME + ".send(a,typeof d=='string'?d:JSON.stringify(d),i)},"
            + "_callback:function(i,d){var f=c[i];delete c[i];if(f)f(d)},"
            + "_handle:function(a,d){var f=h[a],r=null;if(f)f(d,function(x){r=x});return r}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'))})()";

    /**
     * Native handlers by name, read on the main thread when the page sends a message; registering
     * the same name again replaces the earlier handler.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * 页面端未就绪时排队的调用，为null表示已就绪
     */
    private List<Runnable> startupCalls = new ArrayList<>();

    public BridgeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        addJavascriptInterface(new Bridge(), INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient());
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /**
     * 调用页面注册的处理器
     */
    public void callHandler(final String handlerName, final String data, final CallBackFunction callBack) {
        // Before the bridge is injected, the call is wrapped and replayed unchanged by
        // onPageFinished.
        if (startupCalls != null) {
            startupCalls.add(new Runnable() {
                @Override
                public void run() {
                    callHandler(handlerName, data, callBack);
                }
            });
            return;
        }
        // Both strings go through JSONObject.quote so they arrive as JavaScript string literals.
        // The callback receives evaluateJavascript's JSON-encoded result, such as a quoted answer
        // string or null.
        evaluateJavascript("WebViewJavascriptBridge._handle(" + JSONObject.quote(handlerName) + ","
                + JSONObject.quote(data) + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (callBack != null) {
                    callBack.onCallBack(value);
                }
            }
        });
    }

    /**
     * 页面开始加载与加载完成时维护JS桥的就绪状态，子类重写时需调用super
     */
    public class BridgeWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new load re-arms the queue, so calls made while the old page is being replaced
            // wait for the new bridge; an existing queue is kept as it is.
            if (startupCalls == null) {
                startupCalls = new ArrayList<>();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The script is injected before the queue is drained so the queued _handle calls find
            // the bridge. startupCalls is nulled before the calls run; otherwise each call would
            // queue itself again.
            evaluateJavascript(BRIDGE_JS, null);
            List<Runnable> calls = startupCalls;
            startupCalls = null;
            if (calls != null) {
                for (Runnable call : calls) {
                    call.run();
                }
            }
        }
    }

    /**
     * 页面端调用的接口，在主线程上交给注册的处理器
     */
    public class Bridge {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            // JavaScript interface methods are not called on the main thread, so the handler work
            // is posted to the view's thread.
            post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    if (handler == null) {
                        // Messages for unregistered names are dropped without answering the page.
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String response) {
                            // An empty or missing id means the page passed no callback, so the
                            // response is discarded.
                            if (callbackId != null && !callbackId.isEmpty()) {
                                evaluateJavascript("WebViewJavascriptBridge._callback(" + JSONObject.quote(callbackId)
                                        + "," + JSONObject.quote(response) + ")", null);
                            }
                        }
                    });
                }
            });
        }
    }
}
