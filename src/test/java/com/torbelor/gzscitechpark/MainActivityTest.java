/*
 * Robolectric tests of MainActivity through its visible effects: copying and loading the page,
 * messages the page sends as postEvent codes over the JS bridge, location delivery, Rxbus
 * behaviour, back-button handling and the APK install flow. Each test starts the activity with
 * chosen permissions and then checks preferences, loaded URLs, evaluated scripts, toasts or
 * started intents.
 */
package com.torbelor.gzscitechpark;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.torbelor.gzscitechpark.activity.MainActivity;
import com.torbelor.gzscitechpark.app.App;
import com.torbelor.gzscitechpark.utils.Rxbus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Action1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends Host {

    @Test
    public void startWithStorageCopiesPageOnceAndLoadsIt() throws Exception {
        MainActivity activity = startMain(STORAGE);
        // With storage granted, the page is loaded from the copy under the app's files directory.
        String runtimePage = activity.getFilesDir().getAbsolutePath() + "/dist/index.html";
        waitForUrl(activity, "file://" + runtimePage);
        // 已拷贝过的页面不再覆盖
        try (FileWriter writer = new FileWriter(runtimePage)) {
            writer.write("hot");
        }
        // Running the first-launch step again must not overwrite the edited copy.
        App.getInstance().firstLauncher();
        run(100);
        assertEquals("hot", new String(Files.readAllBytes(new File(runtimePage).toPath())));
        // 页面就绪前的调用排队，加载完成后发出；启动图1500ms后隐藏
        callNative(activity, "postEvent", "{\"code\":4641,\"data\":\"1\"}");
        run(100);
        assertNull(web(activity).getLastEvaluatedJavascript());
        pageFinished(activity);
        // pageFinished drains the queue: code 4641 with data "1" becomes a call to the page
        // handler isGusture with the same data.
        assertTrue(web(activity).getLastEvaluatedJavascript().contains("WebViewJavascriptBridge._handle(\"isGusture\",\"1\")"));
        run(100);
        // The launch image is hidden once 1500 ms of main-looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, activity.findViewById(R.id.main_imageview).getVisibility());
    }

    @Test
    public void startWithStorageDeniedShowsToastAndBundledPage() throws Exception {
        MainActivity activity = startMain();
        // Simulates the user denying storage for request code 1; the activity then shows a toast
        // and loads the page bundled in assets.
        activity.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请开启存储读写权限", ShadowToast.getTextOfLatestToast());
        assertEquals("file:///android_asset/dist/index.html", web(activity).getLastLoadedUrl());
    }

    @Test
    public void pageEventsSetBadgeLoadUrlAndCloseModal() throws Exception {
        final MainActivity activity = startMain(STORAGE);
        pageFinished(activity);
        callNative(activity, "postEvent", "{\"code\":4659,\"data\":\"3\"}");
        // Preference num follows code 4659: data "3" stores 3, and an empty string stores 0.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceManager.getDefaultSharedPreferences(activity).getInt("num", -1) == 3;
            }
        });
        callNative(activity, "postEvent", "{\"code\":4659,\"data\":\"\"}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceManager.getDefaultSharedPreferences(activity).getInt("num", -1) == 0;
            }
        });
        // Code 4631 loads the given URL in the web view.
        callNative(activity, "postEvent", "{\"code\":4631,\"data\":\"file:///page.html#/detail\"}");
        waitForUrl(activity, "file:///page.html#/detail");
        callNative(activity, "postEvent", "{\"code\":4643,\"data\":\"true\"}");
        run(100);
        // After code 4643 with data "true", a back press evaluates a script containing closeModal.
        activity.onBackPressed();
        assertTrue(web(activity).getLastEvaluatedJavascript().contains("closeModal"));
    }

    @Test
    public void locationFixReachesPage() throws Exception {
        final MainActivity activity = startMain(STORAGE, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // GPS is reported as enabled, and code 4642 must then start the activity's location
        // client.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        pageFinished(activity);
        callNative(activity, "postEvent", "{\"code\":4642,\"data\":\"\"}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.aLocationClient.isStarted();
            }
        });
        AMapLocation noCity = new AMapLocation("gps");
        activity.locationListener.onLocationChanged(noCity);
        run(200);
        // A fix without a city must not be passed on to the page.
        assertFalse(web(activity).getLastEvaluatedJavascript().contains("location"));
        AMapLocation fix = new AMapLocation("gps");
        fix.setCity("贵阳市");
        fix.setLongitude(106.63);
        fix.setLatitude(26.65);
        activity.locationListener.onLocationChanged(fix);
        // A fix with a city produces a page call containing the city and coordinates.
        waitForJs(activity, "location");
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION)));
        // The backslashes appear because the JSON payload is itself quoted by JSONObject.quote
        // inside the _handle call.
        assertTrue(web(activity).getLastEvaluatedJavascript()
                .contains("{\\\"city\\\":\\\"贵阳市\\\",\\\"longitude\\\":106.63,\\\"latitude\\\":26.65"));
    }

    @Test
    public void rxbusKeepsEventsPostedBeforeSubscription() {
        final List<Object> events = new ArrayList<>();
        // Register, post, then subscribe: the UnicastSubject must still deliver the early event.
        Observable<?> observable = Rxbus.getInstance().register(1);
        Rxbus.getInstance().post(1, "early");
        observable.subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                events.add(event);
            }
        });
        assertEquals(Collections.singletonList("early"), events);
    }

    @Test
    public void destroyedActivityLeavesTheBus() throws Exception {
        // Built with no permissions granted and destroyed at once.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        run(100);
        requests.clear();
        Rxbus.getInstance().post(4630, "");
        run(200);
        assertNull(requested("GetNewVersion"));
        // The list for code 4630 must still exist but be empty. This shows the activity had
        // registered on that code and its subscription was removed on destroy. The missing
        // GetNewVersion request confirms the posted event reached nobody.
        assertEquals(0, ReflectionHelpers.<SparseArray<List<?>>>getField(Rxbus.getInstance(), "subjects").get(4630).size());
    }

    @Test
    public void backOnTopLevelRouteExitsOnSecondPress() throws Exception {
        MainActivity activity = startMain(STORAGE);
        // On the #/index route, the first back press asks for a second press and the second one
        // finishes the activity.
        callNative(activity, "postEvent", "{\"code\":4631,\"data\":\"file:///index.html#/index\"}");
        waitForUrl(activity, "file:///index.html#/index");
        activity.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installApkAsksForUnknownSources() throws Exception {
        MainActivity activity = startMain(STORAGE);
        callNative(activity, "installApk", "/sdcard/park.apk");
        // Installing an APK first opens the unknown-sources settings for a result, with request
        // code 4629.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.intent.getAction());
        assertEquals(4629, started.requestCode);
    }
}
