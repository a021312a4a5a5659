/*
 * Confirms and sends a QR-code web login for the signed-in user. auth shows a yes/no dialog, and
 * choosing authorize calls login. login sends a GET to Member/Index/SendToken carrying the QR
 * value and the stored token. A success reply needs no handling here, while a failed request shows
 * its error message as a toast.
 */
package com.torbelor.gzscitechpark.http.request;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.torbelor.gzscitechpark.http.server.Server;
import com.torbelor.gzscitechpark.utils.SpUtil;
import com.torbelor.gzscitechpark.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLDecoder;

/**
 * @Description: 网页登陆接口
 * <br>
 */
public class WebLoginRequest {
    private Context context;
    private AlertDialog alertDialog;

    public WebLoginRequest(Context context) {
        this.context = context;
    }

    /**
     * 登陆
     * @param qrCode
     */
    private void login(String qrCode) {
        RequestParams params = new RequestParams();
        // The Authorization header carries the stored token as it is, while the Token query
        // parameter carries it after URL decoding.
        params.addHeader("Authorization", SpUtil.getString("token"));
        params.addQueryStringParameter("QRCodeValue", qrCode);
        params.addQueryStringParameter("Token", URLDecoder.decode(SpUtil.getString("token")));
        get(Server.BASE_URL
                        + "Member/Index/SendToken"
                , params
                , new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo != null) {
                            TextUtils.isEmpty(responseInfo.result.toString());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        error.printStackTrace();
                        // The message that xUtils passes to onFailure is shown to the user
                        // directly.
                        ToastUtil.showToast(context, msg);
                    }
                });
    }

    /**
     * 确认授权登陆
     *
     * @param qrCode
     */
    public void auth(final String qrCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("授权提示");
        builder.setMessage("是否授权登录？");
        // Authorising sends the qrCode captured when this dialog was built.
        builder.setNegativeButton("授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                login(qrCode);
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        // While a prompt is showing, further auth calls are ignored, along with the QR codes they
        // carry; only the code belonging to the visible dialog can be sent.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = builder.show();
        }
    }


    /**
     * get请求封装
     *
     * @param url
     * @param params
     * @param back
     */
    public void get(String url, RequestParams params, RequestCallBack<?> back) {
        // Works like VersionRequest.get: a new HttpUtils per call, a 10-second socket timeout, and
        // zero cache expiry so that every login request goes to the server.
        HttpUtils utils = new HttpUtils();
        utils.configSoTimeout(10000);
        utils.configCurrentHttpCacheExpiry(0);
        utils.configDefaultHttpCacheExpiry(0);
        utils.send(HttpRequest.HttpMethod.GET, url, params, back);
    }
}
