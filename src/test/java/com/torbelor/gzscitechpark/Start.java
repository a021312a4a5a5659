/*
 * Runs MainActivity's startup once under Robolectric and only prints what it finds, so it fails
 * only when a step throws. Permissions are answered before the WebView is inspected, and the
 * page-finished callback fires only after three seconds of main-thread running.
 */
package com.torbelor.gzscitechpark;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torbelor.gzscitechpark.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * 在Robolectric中启动应用：宿主只做宿主与用户会做的事（同意所申请的权限、让主线程运行，
 * 页面加载完成时调用WebView客户端的回调，因Robolectric的WebView没有引擎），然后打印屏幕上的内容。
 * 运行：mvn -q test -Dtest=Start -Dserver.url=http://localhost:8080/
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // setup() drives the activity through create, start and resume, so a permission request
        // made during startup is already recorded when the next line reads it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 用户同意所申请的权限
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            System.out.println("申请权限：" + Arrays.toString(request.requestedPermissions));
            // Granting in the shadow application first makes later permission checks see the
            // grant; the callback then reports every requested permission as granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        ShadowWebView webView = shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview));
        run(3000);
        String url = webView.getLastLoadedUrl();
        // Null when nothing was loaded in those three seconds; the page-finished callback is then
        // skipped.
        if (url != null) {
            // 页面加载完成
            webView.getWebViewClient().onPageFinished(activity.findViewById(R.id.webview), url);
        }
        run(2000);
        // idle() only runs what is due at the looper's current time, so messages posted with a
        // delay need idleFor to move that clock 1.5 s forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        System.out.println("加载的页面：" + url);
        boolean launchImage = activity.findViewById(R.id.main_imageview).getVisibility() == View.VISIBLE;
        System.out.println("启动图：" + (launchImage ? "显示" : "已隐藏"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // The message view is read where present; otherwise the dialog object itself is
            // printed.
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("对话框：" + (message != null ? message.getText() : dialog));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("提示：" + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * 让主线程运行一段时间（其间网络与io线程的结果送回主线程）
     */
    private static void run(long millis) throws InterruptedException {
        // Real time passes in 20 ms sleeps, e.g. 3000 ms gives 150 rounds, and each idle() runs
        // whatever other threads posted to the main looper meanwhile.
        for (long t = 0; t < millis; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
