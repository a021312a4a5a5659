/*
 * Exercises the version checks MainActivity makes at start, for the app itself and for the
 * hot-update package, by putting canned responses into Host's answers before startMain and then
 * watching dialogs, started activities, SpUtil's hot_version_code and the loaded URL. A hot update
 * is judged done only when the stored version, the copied page content and the WebView's URL all
 * agree. Cases cover newer and older versions, numeric version order, forced and optional updates,
 * a failing server and per-download progress listeners.
 */
package com.torbelor.gzscitechpark;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.torbelor.gzscitechpark.activity.MainActivity;
import com.torbelor.gzscitechpark.callback.DownloadCallback;
import com.torbelor.gzscitechpark.http.manager.RetrofitManager;
import com.torbelor.gzscitechpark.utils.GlobalSettings;
import com.torbelor.gzscitechpark.utils.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VersionRequestTest extends Host {
    /**
     * Query fragments that tell the app-version request from the hot-update request.
     */
    private static final String APP = "typeID=1", HOT = "UpdateTypeID=5";

    /**
     * FilePath points back at the same mock server, so a download of the update is served by
     * serveZip's answer; json("1.1.0", false) yields Version 1.1.0, IsMustUpdate false and the
     * Remark text checked later.
     */
    private static MockResponse json(String version, boolean mustUpdate) {
        return new MockResponse().setBody("{\"Version\":\"" + version + "\",\"Remark\":\"新功能\",\"IsMustUpdate\":"
                + mustUpdate + ",\"FilePath\":\"" + server.url("/dist.zip") + "\"}");
    }

    /** 热更新包：entry中的页面内容为hot */
    private static void serveZip(String entry) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // One entry whose whole content is the text hot, which waitForHotUpdate reads back from
        // the copied page.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write("hot".getBytes());
        }
        answers.put("dist.zip", new MockResponse().setBody(new Buffer().write(bytes.toByteArray())));
    }

    private static AlertDialog waitForDialog(final String title) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the latest dialog is a showing AppCompat AlertDialog whose title
                // view shows the given title; the same dialog is then returned.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                        && title.equals(((TextView) ShadowDialog.getLatestDialog()
                        .findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** 等到热更新拷贝进运行目录、页面从那里重新加载 */
    private static void waitForHotUpdate(final MainActivity activity, final String version) throws Exception {
        final File page = new File(activity.getFilesDir(), "dist/index.html");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both must hold: a stored version with stale page content, or the reverse, keeps
                // the wait going.
                return version.equals(SpUtil.getString("hot_version_code"))
                        && "hot".equals(new String(Files.readAllBytes(page.toPath())));
            }
        });
        waitForUrl(activity, "file://" + page.getPath());
    }

    @Test
    public void newerAppVersionOpensMarketOrCancels() throws Exception {
        answers.put(APP, json("1.1.0", false));
        MainActivity activity = startMain(STORAGE);
        AlertDialog dialog = waitForDialog("版本升级");
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("新功能"));
        // Here the negative button is the one expected to start an activity whose data is
        // APPDOWN_URL.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(100);
        assertEquals(Uri.parse(GlobalSettings.APPDOWN_URL), shadowOf(activity).getNextStartedActivity().getData());
        // 页面要求检查版本
        callNative(activity, "postEvent", "{\"code\":4630,\"data\":\"\"}");
        dialog = waitForDialog("版本升级");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedHotVersionDownloadsUnzipsAndReloads() throws Exception {
        answers.put(HOT, json("2.0.0", true));
        serveZip("dist/index.html");
        MainActivity activity = startMain(STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitForHotUpdate(activity, "2.0.0");
        boolean updating = false;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A LoadingDailog among any of the dialogs shown during the update is enough.
            updating |= dialog instanceof LoadingDailog;
        }
        assertTrue(updating);
    }

    @Test
    public void versionsCompareByNumberAndZipWithoutDistFolderGoesIntoDist() throws Exception {
        // 1.10.0 must beat the stored 1.9.0 because 10 is greater than 9; a plain text comparison
        // would rank it lower. The zip entry sits at the root, yet the page must still end up at
        // dist/index.html.
        answers.put(HOT, json("1.10.0", true));
        serveZip("index.html");
        SpUtil.setString("hot_version_code", "1.9.0");
        MainActivity activity = startMain(STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitForHotUpdate(activity, "1.10.0");
    }

    @Test
    public void eachDownloadReportsProgressToItsOwnListener() throws Exception {
        final long[] read = new long[2];
        for (int i = 0; i < 2; i++) {
            // Each listener records into its own slot, so a listener kept from an earlier builder
            // would leave one slot at 0 instead of the expected 2.
            final int n = i;
            RetrofitManager.builder().setDownloadListener(new DownloadCallback() {
                @Override
                public void onProgress(long bytes, long total) {
                    read[n] = bytes;
                }
            }).build().download(server.url("/dist.zip").toString()).toBlocking().single().bytes();
        }
        assertArrayEquals(new long[]{2, 2}, read);
    }

    @Test
    public void optionalHotVersionOffMobileAsksAgain() throws Exception {
        answers.put(HOT, json("2.0.0", false));
        startMain(STORAGE);
        // Declining the optional update must lead to a second dialog titled 提示, and 200 ms later
        // dist.zip must still not have been requested.
        waitForDialog("版本升级").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForDialog("提示");
        run(200);
        assertNull(requested("dist.zip"));
    }

    @Test
    public void olderVersionsOrNoServerChangeNothing() throws Exception {
        // 0.9.10 for the app and 1.9.0 against the stored 1.10.0 are both older, so the first
        // start must neither ask nor download.
        answers.put(APP, json("0.9.10", false));
        answers.put(HOT, json("1.9.0", true));
        SpUtil.setString("hot_version_code", "1.10.0");
        startMain(STORAGE);
        run(500);
        // The second start gets a dropped connection for GetNewVersion; with neither start showing
        // a dialog, the page must still load from the files directory.
        answers.put("GetNewVersion", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        MainActivity activity = startMain(STORAGE);
        run(500);
        assertNull(requested("dist.zip"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("file://" + activity.getFilesDir() + "/dist/index.html", web(activity).getLastLoadedUrl());
    }
}
