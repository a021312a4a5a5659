/*
 * Tests the web-login path: the page reports a scanned QR value, MainActivity asks with a dialog
 * titled 授权提示, and the button clicked decides whether a SendToken request is made. The positive
 * button sends nothing; the negative one sends the stored token, and a failing response's body is
 * shown as a toast.
 */
package com.torbelor.gzscitechpark;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.torbelor.gzscitechpark.activity.MainActivity;
import com.torbelor.gzscitechpark.utils.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;

public class WebLoginRequestTest extends Host {

    /** 页面扫码后请求授权，点击对话框的按钮 */
    private static void scan(MainActivity main, int button) throws Exception {
        callNative(main, "webLogin", "QR 1");
        // The dialog is expected to be showing right after the call, before any looper run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("授权提示", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ((AlertDialog) dialog).getButton(button).performClick();
        run(300);
    }

    @Test
    public void authorizeSendsTokenAndCancelSendsNothing() throws Exception {
        MainActivity main = startMain(STORAGE);
        // Stored after startMain and before the scan, in its percent-encoded form.
        SpUtil.setString("token", "tok%3D1");
        scan(main, DialogInterface.BUTTON_POSITIVE);
        assertNull(requested("SendToken"));
        scan(main, DialogInterface.BUTTON_NEGATIVE);
        // The request goes out on another thread, so the test polls for it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requested("SendToken") != null;
            }
        });
        RecordedRequest request = requested("SendToken");
        // The header carries the stored text unchanged, while the Token parameter reads back as
        // tok=1 because HttpUrl decodes %3D in the query.
        assertEquals("tok%3D1", request.getHeader("Authorization"));
        assertEquals("QR 1", request.getRequestUrl().queryParameter("QRCodeValue"));
        assertEquals("tok=1", request.getRequestUrl().queryParameter("Token"));
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        // The 400 body becomes the toast text.
        answers.put("SendToken", new MockResponse().setResponseCode(400).setBody("二维码为空"));
        scan(startMain(STORAGE), DialogInterface.BUTTON_NEGATIVE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "二维码为空".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
