package com.torbelor.gzscitechpark.base;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torbelor.gzscitechpark.R;
import com.torbelor.gzscitechpark.activity.WebViewActivity;
import com.torbelor.gzscitechpark.http.request.WebLoginRequest;
import com.torbelor.gzscitechpark.utils.CommonUtil;
import com.torbelor.gzscitechpark.utils.GsonUtil;
import com.torbelor.gzscitechpark.utils.Rxbus;
import com.torbelor.gzscitechpark.view.jsbridge.BridgeHandler;
import com.torbelor.gzscitechpark.view.jsbridge.BridgeWebView;
import com.torbelor.gzscitechpark.view.jsbridge.CallBackFunction;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 承载网页的Activity基类。布局设置后即准备好webView与JS桥，子类的findViewById()/initView()可直接使用。
 */
public class BaseWebViewActivity extends BaseActivity {
    protected BridgeWebView webView;
    protected PopupWindow photoPopupWindow;
    /** 本页面的事件订阅，销毁时取消 */
    protected final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        webView = findViewById(R.id.webview);
        webView.setWebViewClient(webView.new BridgeWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Rxbus.getInstance().post(4640, true);
            }
        });
        registerHandlers();
        // 定位结果传给页面
        subscriptions.add(Rxbus.getInstance().register(4727).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String json) {
                        webView.callHandler("location", json, null);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    private void registerHandlers() {
        // 页面事件：{"code":N,"data":...}，以code为Rxbus事件发出
        webView.registerHandler("postEvent", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JsonObject event = GsonUtil.fromJson(data, JsonObject.class);
                JsonElement value = event.get("data");
                Object content = null;
                if (value != null && value.isJsonPrimitive()) {
                    content = value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean() : value.getAsString();
                }
                Rxbus.getInstance().post(event.get("code").getAsInt(), content);
            }
        });
        webView.registerHandler("installApk", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Rxbus.getInstance().post(4632, data);
                CommonUtil.installApk(BaseWebViewActivity.this, data);
            }
        });
        webView.registerHandler("webLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                new WebLoginRequest(BaseWebViewActivity.this).auth(data);
            }
        });
        // 打开模块页面：{"module":code,"url":url}
        webView.registerHandler("openModule", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JsonObject module = GsonUtil.fromJson(data, JsonObject.class);
                Intent intent = new Intent(BaseWebViewActivity.this, WebViewActivity.class);
                intent.putExtra("module", module.get("module").getAsString());
                intent.putExtra("url", module.has("url") ? module.get("url").getAsString() : null);
                startActivity(intent);
            }
        });
    }
}
