package com.torbelor.gzscitechpark.utils;

import com.torbelor.gzscitechpark.callback.DownloadCallback;
import com.torbelor.gzscitechpark.http.manager.RetrofitManager;
import com.torbelor.gzscitechpark.listener.DownloadListener;

import java.io.File;

import okhttp3.ResponseBody;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 文件下载
 */
public class DownloadUtil {

    /**
     * 在io线程下载url并保存到filePath，成功后回调onFinishDownload
     */
    public static void download(String url, final String filePath, final DownloadListener listener) {
        RetrofitManager.builder().setDownloadListener(new DownloadCallback() {
            @Override
            public void onProgress(long read, long total) {
                RetrofitManager.logger.i("下载进度：" + read + "/" + total);
            }
        }).build().download(url)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody body) {
                        if (FileUtil.copy(body.byteStream(), new File(filePath))) {
                            listener.onFinishDownload(filePath);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        RetrofitManager.logger.e("下载失败：" + throwable);
                    }
                });
    }
}
