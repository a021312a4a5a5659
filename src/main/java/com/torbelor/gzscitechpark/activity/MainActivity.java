/*
 * Hosts the app's main web page in the WebView set up by BaseWebViewActivity and connects it to
 * native features. initView registers Rxbus subscriptions before anything else, then requests
 * storage permission, prepares the AMap location client and the GPS broadcast receiver, and may
 * open GestureLoginActivity on top. Rxbus events then drive page loading, the update dialog,
 * hiding the splash image, the launcher badge, version checks and location starts. A location fix
 * travels from the listener through the Handler back out on Rxbus as JSON. Fields set by these
 * callbacks (isShowModal, apkFileName, locationModel) are read later by onBackPressed,
 * onActivityResult and the Handler.
 */
package com.torbelor.gzscitechpark.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.tu.loadingdialog.LoadingDailog;
import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.torbelor.gzscitechpark.R;
import com.torbelor.gzscitechpark.annotation.ActivityInject;
import com.torbelor.gzscitechpark.app.App;
import com.torbelor.gzscitechpark.app.AppManager;
import com.torbelor.gzscitechpark.base.BaseWebViewActivity;
import com.torbelor.gzscitechpark.http.request.VersionRequest;
import com.torbelor.gzscitechpark.model.LocationModel;
import com.torbelor.gzscitechpark.utils.CheckUpdateUtil;
import com.torbelor.gzscitechpark.utils.CommonUtil;
import com.torbelor.gzscitechpark.utils.GsonUtil;
import com.torbelor.gzscitechpark.utils.Rxbus;
import com.torbelor.gzscitechpark.utils.SoftKeyBoardListener;
import com.torbelor.gzscitechpark.utils.SpUtil;
import com.torbelor.gzscitechpark.utils.ToastUtil;
import com.torbelor.gzscitechpark.view.jsbridge.CallBackFunction;
import com.umeng.analytics.MobclickAgent;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@ActivityInject(
        contentViewId = R.layout.activity_main
)
public class MainActivity extends BaseWebViewActivity {
    /**
     * 隐藏启动图片的消息
     */
    private static final int REQUEST_HIDE_IMAGE_MESSAGE = 0x4141;
    /**
     * 定位信息传给页面的消息
     */
    private static final int MESSAGE_LOCATION_TO_HTML = 0x5151;
    /**
     * ImageView控件
     */
    private ImageView imageView;
    /**
     * 加载中的对话框
     */
    private LoadingDailog loadingDailog;
    /**
     * TextView控件
     */
    private TextView textView;
    /**
     * 首页地址
     */
    private static final String homeUrl = "file:///android_asset/dist/index.html";
    /**
     * 检验新版本的工具类
     */
    private CheckUpdateUtil checkUpdateUtil;
    /**
     * City from the most recent fix; a LocationModel is built only when this is non-empty.
     */
    private String address;
    /**
     * 最新版本的文件名称
     */
    private String apkFileName;
    /**
     * 本地文件地址前缀
     */
    private final String preUrl = "file://";
    /**
     * 是否显示Modal
     */
    private boolean isShowModal;
    /**
     * 按键退出时间判断
     */
    private long preExit = 0;
    /**
     * 请求检验一下版本
     */
    private VersionRequest versionRequest;
    /**
     * 定位成功后封装的对象
     */
    private LocationModel locationModel;
    /**
     * GPS开关变化的广播接收者
     */
    private GpsStatusReceiver gpsStatusReceiver;

    @Override
    public void findViewById() {
        super.findViewById();
        imageView = findViewById(R.id.main_imageview);
        LoadingDailog.Builder builder = new LoadingDailog.Builder(this);
        builder.setMessage("更新中...");
        // One dialog built here is reused: event 4736 shows it, and events 4633 and 4739 and
        // loadPage dismiss it.
        loadingDailog = builder.create();
    }

    @Override
    public void initView() {
        //初始化RxBus并订阅
        initObservable();
        super.initView();
        // 发送最新版本请求
        versionRequest = new VersionRequest(this);
        //获取存储器读写权限
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        //do nothing here
                    }

                    @Override
                    public void onDenied(String permission) {
                        //do nothing here
                    }
                });
        //在Groups里面设置需要的权限
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                        Manifest.permission_group.STORAGE
                },
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // With storage granted, startup passes to App.firstLauncher(); this branch
                        // loads no page itself, while onDenied falls back to the bundled homeUrl.
                        App.getInstance().firstLauncher();
                    }

                    @Override
                    public void onDenied(String permission) {
                        ToastUtil.showToast(MainActivity.this, "请开启存储读写权限");
                        // 加载内置首页
                        webView.loadUrl(homeUrl);
                    }
                });
        //初始化定位
        initALocation();
        // Registered here and unregistered first thing in onDestroy; it starts a fix whenever the
        // GPS provider becomes enabled.
        gpsStatusReceiver = new GpsStatusReceiver();
        registerReceiver(gpsStatusReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        //判断手势密码是否开启

        if (SpUtil.getBoolean("is_gusture") && !TextUtils.isEmpty(SpUtil.getString("token"))) {
            webView.callHandler("isGesture", "1", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    //do nothing here
                }
            });
            startActivity(GestureLoginActivity.class);
        }
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
            }

            @Override
            public void keyBoardHide(int height) {
                // Only the keyboard hiding matters here: the page's "closeTips" handler is called,
                // and keyboardShow does nothing.
                webView.callHandler("closeTips", "", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        //do nothing here
                    }
                });
            }
        });
    }

    /**
     * 获取存储器读写权限后加载界面
     */
    private void loadPage() {
        final String runtimeDir = CommonUtil.getFilePath(MainActivity.this);
        loadingDailog.dismiss();
        // Posting queues the load on the WebView's message queue, so it runs after the current
        // event finishes.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(preUrl + runtimeDir + "dist/index.html");
            }
        });
    }

    // 定义Client声明
    public AMapLocationClient aLocationClient = null;

    /**
     * 初始化定位
     */
    private void initALocation() {
        try {
            // Privacy consent flags are set before the client is built, because the AMap SDK
            // checks them when a client is created.
            AMapLocationClient.updatePrivacyAgree(MainActivity.this, true);
            AMapLocationClient.updatePrivacyShow(MainActivity.this, true, true);
            aLocationClient = new AMapLocationClient(getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }
        aLocationClient.setLocationListener(locationListener);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // A single fresh high-accuracy fix that includes address data. Setting the option does not
        // start anything; a fix begins only when startLocation is called by event 4628, by event
        // 4642 once permission is granted, or by GpsStatusReceiver.
        mLocationOption.setLocationCacheEnable(false);
        mLocationOption.setOnceLocation(true);//设置是否只定位一次
        mLocationOption.setNeedAddress(true);//设置是否返回地址信息
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        aLocationClient.setLocationOption(mLocationOption);

    }


    // 定义Listener声明
    public AMapLocationListener locationListener = new MyAMapLocationListener();


    /**
     * Ignores null results and fixes without a city. Otherwise it stores a LocationModel with an
     * empty last argument and hands off to the Handler, so the Rxbus post happens on the thread
     * that created the Handler.
     */
    public class MyAMapLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation == null) {
                return;
            }
            try {
                address = amapLocation.getCity();
                if (!TextUtils.isEmpty(address)) {

                    locationModel = new LocationModel(address , amapLocation.getLongitude() , amapLocation.getLatitude() , "");
                    handler.sendEmptyMessage(MESSAGE_LOCATION_TO_HTML);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * 初始化事件订阅
     */
    private void initObservable() {
        // Event 4628 starts a new fix if the client exists, reloads the current URL and calls the
        // page's "refresh" handler.
        subscriptions.add(Rxbus.getInstance().register(4628).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String str) {
                        if (aLocationClient != null) {
                            aLocationClient.startLocation();
                        }

                        if (webView != null) {

                            webView.loadUrl(webView.getUrl());
                        }
                        webView.callHandler("refresh", "", new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {
                                //do nothing
                            }
                        });
                    }
                }));
        subscriptions.add(Rxbus.getInstance().register(4630)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String str) {
                        // Event 4630 runs the version check again on demand.
                        versionRequest.getNewVersion();
                    }
                }));
        // 加载指定页面
        subscriptions.add(Rxbus.getInstance().register(4631).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String url) {
                        // Event 4631 carries a URL to open. The load is posted to the WebView like
                        // in loadPage.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(url);
                            }
                        });
                    }
                }));

        subscriptions.add(Rxbus.getInstance().register(4632).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String url) {
                        // Event 4632 keeps the file name for a later install in onActivityResult.
                        apkFileName = url;
                    }
                }));
        // 是否显示Modal
        subscriptions.add(Rxbus.getInstance().register(4643).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String isModal) {
                        // Comparing from the literal side means a null payload gives false instead
                        // of throwing.
                        if ("true".equals(isModal)) {
                            isShowModal = true;
                        } else {
                            isShowModal = false;
                        }
                    }
                }));
        subscriptions.add(Rxbus.getInstance().register(4633).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean flag) {
                        // Event 4633 switches to the storage copy of the page; loadPage also
                        // dismisses the dialog, which is already closed by then.
                        loadingDailog.dismiss();
                        loadPage();
                    }
                }));
        subscriptions.add(Rxbus.getInstance().register(4739).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean flag) {
                        loadingDailog.dismiss();
                        // Event 4739 closes the dialog and loads the bundled asset page instead.
                        webView.loadUrl(homeUrl);
                    }
                }));
        subscriptions.add(Rxbus.getInstance().register(4736).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean flag) {
                        // Event 4736 shows the "更新中..." dialog built in findViewById.
                        loadingDailog.show();
                    }
                }));
        subscriptions.add(Rxbus.getInstance().register(4640).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean flag) {
                        // Event 4640 hides the splash image 1500 ms later through the Handler.
                        handler.sendEmptyMessageDelayed(REQUEST_HIDE_IMAGE_MESSAGE, 1500);
                    }
                }));
        subscriptions.add(Rxbus.getInstance().register(4641).subscribeOn(Schedulers.io())

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String str) {
                        // Event 4641 passes its string unchanged to the page's "isGusture"
                        // handler.
                        webView.callHandler("isGusture", str, new CallBackFunction() {

                            @Override

                            public void onCallBack(String data) {

                                //do nothing here

                            }
                        });

                    }
                }));
        subscriptions.add(Rxbus.getInstance().register(4659).subscribeOn(Schedulers.io())

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String str) {
                        // Null or empty counts as 0, which removes the badge; any other value must
                        // parse as an int. For example, "3" shows 3 on the launcher icon, and the
                        // count is then saved under "num" in both cases.
                        int num = 0;
                        if (!TextUtils.isEmpty(str)) {
                            num = Integer.parseInt(str);
                        }
                        if (num == 0) {
                            ShortcutBadger.removeCount(MainActivity.this);
                        } else {
                            ShortcutBadger.applyCount(MainActivity.this, num);
                        }
                        SpUtil.setInt("num", num);
                    }
                }));
        // 定位权限监听
        subscriptions.add(Rxbus.getInstance().register(4642).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String str) {
                        //判断GPS是否打开
                        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        // With GPS off the user only gets a toast and no permission is requested.
                        // With it on, coarse location is requested and a fix starts once it is
                        // granted.
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            ToastUtil.showToast(MainActivity.this, "请开启GPS定位服务");
                        } else {
                            // 请求定位权限后启动定位
                            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(MainActivity.this, new String[]{
                                            Manifest.permission.ACCESS_COARSE_LOCATION
                                    },
                                    new PermissionsResultAction() {
                                        @Override
                                        public void onGranted() {
                                            if (aLocationClient != null) {
                                                aLocationClient.startLocation();

                                            }
                                        }

                                        @Override
                                        public void onDenied(String permission) {
                                            ToastUtil.showToast(MainActivity.this, "请开启应用定位权限");
                                        }
                                    });
                        }

                    }
                }));
    }

    /**
     * Runs the two message codes on the thread where this field is initialised, the one that
     * creates the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_HIDE_IMAGE_MESSAGE:
                    imageView.setVisibility(View.GONE);
                    break;
                case MESSAGE_LOCATION_TO_HTML:


                    Rxbus.getInstance().post(4727, GsonUtil.toJson(locationModel));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the Umeng analytics SDK and asks the page to "resetWindow";
        // onWindowFocusChanged sends the same call.
        MobclickAgent.onPause(this);
        webView.callHandler("resetWindow", "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 获取存储文件读写权限
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(MainActivity.this, new String[]{
                        Manifest.permission_group.STORAGE
                },
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // 发送最新版本请求
                        versionRequest.getNewVersion();
                    }

                    @Override
                    public void onDenied(String permission) {
                        ToastUtil.showToast(MainActivity.this, "请开启存储读写权限");
                    }
                });
        //网络不可用时提示
        if (!CommonUtil.isNetSystemUsable(this)) {
            Toast.makeText(this, "网络链接不通，请切换网络", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        webView.callHandler("resetWindow", "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the location client and WebView are released before the
        // base teardown runs.
        unregisterReceiver(gpsStatusReceiver);
        if (aLocationClient != null)
            aLocationClient.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only a successful result for request 4629 triggers an install, and only on Android
            // 8.0 or later after canRequestPackageInstalls confirms permission; on earlier
            // versions this block does nothing.
            if (requestCode == 4629) {
                // 8.0及以上需检查安装未知应用的权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean installAllowed = getPackageManager().canRequestPackageInstalls();
                    if (installAllowed) {
                        CommonUtil.installApk(this, apkFileName);
                    } else {
                        Toast.makeText(this, "未开启未知应用来源权限无法安装", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * 返回键处理
     */
    @Override
    public void onBackPressed() {
        // Back is handled in order of priority: an open photo popup first, then the page's modal,
        // then navigation.
        if (photoPopupWindow != null && photoPopupWindow.isShowing()) {
            photoPopupWindow.dismiss();
        } else if (isShowModal) {
            webView.callHandler("closeModal", "", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    //do nothing here
                }
            });
        } else {
            // On the tab-root routes (#/index, #/business, #/party, #/service, #/my, #/login) back
            // goes straight to exit() and skips web history. On other routes history is used
            // first, and exit() runs only when there is nothing to go back to.
            if (webView.getUrl().endsWith("#/index") || webView.getUrl().endsWith("#/business") || webView.getUrl().endsWith("#/party")
                    || webView.getUrl().endsWith("#/service") || webView.getUrl().endsWith("#/my")
                    || webView.getUrl().endsWith("#/login")) {
                exit();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    exit();
                }
            }
        }


    }

    /**
     * 返回键事件处理
     */
    private void exit() {
        // Same rule as the gesture screen: a second press within 3000 ms exits the app, and a
        // press after that only resets. For example, presses at 0 ms and 5000 ms reset, so a third
        // press shows the toast again.
        if (preExit == 0) {
            preExit = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
        } else {
            if ((System.currentTimeMillis() - preExit) < 3000) {
                AppManager.getInstance().AppExit(this);
                finish();
            } else {
                preExit = 0;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system result so the PermissionsResultAction callbacks registered above are
        // invoked.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    public class GpsStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Restarts location only when this change leaves the GPS provider enabled; turning GPS
            // off does nothing.
            if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                //判断GPS是否打开
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    if (aLocationClient != null) {
                        //启动定位
                        aLocationClient.startLocation();

                    }
                }
            }

        }
    }
}
