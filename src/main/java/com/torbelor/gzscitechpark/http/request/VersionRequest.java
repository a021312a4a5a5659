/*
 * Runs the app's two-stage update check. getNewVersion fetches the latest full-app version and
 * compares it with the installed version name. If that is newer, a dialog sends the user to
 * GlobalSettings.APPDOWN_URL; otherwise getHotVersion fetches the latest hot-update package and
 * compares it with CommonUtil.getHotVersion(). A newer hot package is downloaded as a zip,
 * unpacked by archiverFile and copied into the app's file directory; on success its version is
 * saved under "hot_version_code". The downloading flag and the hotVersion field carry state from
 * the check through to the end of unpacking.
 */
package com.torbelor.gzscitechpark.http.request;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.torbelor.gzscitechpark.callback.CheckPermissionCallback;
import com.torbelor.gzscitechpark.db.model.ModuleModel;
import com.torbelor.gzscitechpark.http.entity.Version;
import com.torbelor.gzscitechpark.http.server.Server;
import com.torbelor.gzscitechpark.listener.ArchiverListener;
import com.torbelor.gzscitechpark.listener.DownloadListener;
import com.torbelor.gzscitechpark.utils.CommonUtil;
import com.torbelor.gzscitechpark.utils.DownloadUtil;
import com.torbelor.gzscitechpark.utils.FileUtil;
import com.torbelor.gzscitechpark.utils.GlobalSettings;
import com.torbelor.gzscitechpark.utils.GsonUtil;
import com.torbelor.gzscitechpark.utils.NetUtil;
import com.torbelor.gzscitechpark.utils.Rxbus;
import com.torbelor.gzscitechpark.utils.SpUtil;
import com.torbelor.gzscitechpark.utils.archiver.ArchiverManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

/**
 * @Description: 版本更新接口
 * <br>
 */
public class VersionRequest {
    /**
     * Set when a download begins and cleared only when unpacking ends; while it is true, alert()
     * shows no new dialog.
     */
    private boolean downloading = false;//是否正在下载
    private Context context;
    private ModuleModel moduleModel;
    private com.torbelor.gzscitechpark.db.entity.Module module;
    /**
     * alertDialog holds the update prompt and updateDialog the mobile-data confirmation; both are
     * kept so that their own buttons can dismiss them.
     */
    private AlertDialog alertDialog, updateDialog;

    /**
     * Kept from getHotVersion so that archiverFile can record its Version once copying succeeds.
     */
    private Version hotVersion;

    public VersionRequest(Context context) {
        this.context = context;
    }

    /**
     * 检查应用新版本，无新版本时检查热更新版本
     */
    public void getNewVersion() {
        RequestParams params = new RequestParams();
        get(Server.BASE_URL
                        + "MobileApp/AppVersion/GetNewVersion?typeID=1&EditionTypeID=1"
                , params
                , new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // An empty body ends the check here, without falling through to the
                        // hot-update check.
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result.toString())) {
                            Version version = GsonUtil.fromJson(responseInfo.result.toString(), Version.class);
                            if (version != null && !TextUtils.isEmpty(version.Version)) {
                                //版本号升级了
                                String[] current = CommonUtil.getVersionName(context).split("\\.");
                                String[] latest = version.Version.split("\\.");
                                boolean isNewVersion = false;
                                // length is the size of the longer array, so trailing segments of
                                // either string are visited.
                                int length = current.length > latest.length ? current.length : latest.length;
                                for (int i = 0; i < length; i++) {
                                    if (i < current.length && i < latest.length) {
                                        if (Integer.parseInt(latest[i]) > Integer.parseInt(current[i])) {
                                            isNewVersion = true;
                                            break;
                                        }
                                        // A lower segment ends the loop with isNewVersion still
                                        // false, so later segments are ignored: "2.0" against
                                        // "1.9" is not new.
                                        if (Integer.parseInt(latest[i]) < Integer.parseInt(current[i])) {
                                            break;
                                        }
                                    } else if (i < latest.length && Integer.parseInt(latest[i]) > 0) {
                                        isNewVersion = true;
                                        break;
                                    }
                                }
                                // The hot-update package is checked only when the full app is not
                                // newer.
                                if (isNewVersion) {
                                    // No file path is passed, so the dialog's update button opens
                                    // the market link instead of downloading.
                                    alert(version.Remark, null, version.IsMustUpdate);
                                } else {
                                    //检查新增热更新版本
                                    getHotVersion();
                                }
                            } else {
                                //检查新增热更新版本
                                getHotVersion();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failure is only logged; no dialog and no hot-update check follow.
                        error.printStackTrace();
                        System.out.println("error:" + msg);
                    }
                });
    }


    /**
     * 检测热更新版本是否可以升级
     *
     */
    private void getHotVersion() {
        RequestParams params = new RequestParams();
        get(Server.BASE_URL
                        + "MobileApp/AppVersion/GetNewVersion?UpdateTypeID=5&EditionTypeID=1"
                , params
                , new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result.toString())) {
                            // Stored in the field rather than a local variable so that the end of
                            // unpacking can save this version.
                            hotVersion = GsonUtil.fromJson(responseInfo.result.toString(), Version.class);
                            if (hotVersion != null && !TextUtils.isEmpty(hotVersion.Version)) {
                                //版本号升级了
                                String[] current = CommonUtil.getHotVersion().split("\\.");
                                String[] latest = hotVersion.Version.split("\\.");
                                boolean isNewVersion = false;
                                int length = current.length > latest.length ? current.length : latest.length;
                                for (int i = 0; i < length; i++) {
                                    if (i < current.length && i < latest.length) {
                                        if (Integer.parseInt(latest[i]) > Integer.parseInt(current[i])) {
                                            isNewVersion = true;
                                            break;
                                        }
                                        if (Integer.parseInt(latest[i]) < Integer.parseInt(current[i])) {
                                            break;
                                        }
                                    } else if (i < latest.length && Integer.parseInt(latest[i]) > 0) {
                                        isNewVersion = true;
                                        break;
                                    }
                                }
                                if (isNewVersion) {
                                    // A mandatory hot update skips both the dialog and the Wi-Fi
                                    // check and starts downloading at once.
                                    if (hotVersion.IsMustUpdate){
                                        download(hotVersion.FilePath);
                                    }else {
                                        alert(hotVersion.Remark, hotVersion.FilePath, hotVersion.IsMustUpdate);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        error.printStackTrace();
                        System.out.println("error:" + msg);
                    }
                });
    }

    //更新提示
    private void alert(String message, String filePath, boolean isMustUpdate) {
        // setCancelable(false) below means the back key or a tap outside cannot close the dialog;
        // it can only be left through a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("版本升级");
        builder.setMessage("新增功能：\r\n" + message);
        builder.setNegativeButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A non-empty path means a hot-update zip to download in the app; an empty or null
                // path means a full-app update, handled through the market link.
                if (!TextUtils.isEmpty(filePath)) {
                    // On Wi-Fi the download starts at once; on any other connection a second
                    // dialog asks first, since mobile data will be used.
                    if (NetUtil.isWifi(context)) {
                        download(filePath);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("提示");
                        builder.setMessage("更新需要消耗流量，确认要更新？");
                        builder.setNegativeButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                download(filePath);
                                updateDialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("稍后更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateDialog.dismiss();
                            }
                        });
                        updateDialog = builder.show();
                    }
                } else {
                    //前往市场更新
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(GlobalSettings.APPDOWN_URL));
                    context.startActivity(intent);
                }
            }
        });
        // A mandatory update gets no cancel button, so together with setCancelable(false) the
        // dialog can only be left through update.
        if (!isMustUpdate) {
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
        }
        builder.setCancelable(false);
        // Prevents stacking: a new dialog appears only if none exists yet, or if the last one is
        // closed and no download is running.
        if (alertDialog == null || (!alertDialog.isShowing() && !downloading)) {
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
        // Creates a new HttpUtils per call with a 10000 ms (10 s) socket timeout; both cache
        // expiries are 0, so a cached GET reply is never reused and every check reaches the
        // server.
        HttpUtils utils = new HttpUtils();
        utils.configSoTimeout(10000);
        utils.configCurrentHttpCacheExpiry(0);
        utils.configDefaultHttpCacheExpiry(0);
        utils.send(HttpRequest.HttpMethod.GET, url, params, back);
    }

    private void download(String httpUrl) {
        // Set before the permission check and cleared only at the end of archiverFile.
        downloading = true;
        final String localFileFullName = FileUtil.getFileFullName(httpUrl);
        // The zip is saved under GlobalSettings.ZIP_SAVE, named by CommonUtil.getRandomFileName
        // from the URL's file name; the directory is created before the download starts.
        final String localFilePath = GlobalSettings.ZIP_SAVE + CommonUtil.getRandomFileName(localFileFullName);
        //创建下载地址目录
        FileUtil.makeDir(GlobalSettings.ZIP_SAVE);
        // The download runs only inside granted(), that is, once storage read and write
        // permissions are confirmed.
        CommonUtil.checkPermission(context, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                new CheckPermissionCallback() {
                    @Override
                    public void granted() {
                        super.granted();
                        //显示更新对话框
                        Rxbus.getInstance().post(4736, true);
                        // When the download finishes, the zip is looked up at localFilePath; only
                        // if it exists is it unpacked into GlobalSettings.FILE_SAVE plus the zip's
                        // file name.
                        DownloadUtil.download(httpUrl, localFilePath, new DownloadListener() {
                            @Override
                            public void onFinishDownload(String filePath) {
                                //创建解压文件存放目录
                                String dirFilePath = GlobalSettings.FILE_SAVE + FileUtil.getFileName
                                        (localFilePath);
                                //是否压缩包下载成功
                                if (FileUtil.isFileExist(localFilePath)) {
                                    FileUtil.makeDir(dirFilePath);
                                    archiverFile(localFilePath, dirFilePath);
                                }
                            }
                        });
                    }
                });


    }

    /**
     * 解压文件并存入本地
     *
     * @param srcFileName
     * @param unArchiverDir
     */
    private void archiverFile(final String srcFileName, final String unArchiverDir) {
        // Unpacks the zip into unArchiverDir; copying starts in onEndArchiver, once unpacking has
        // ended.
        ArchiverManager.getInstance().doUnArchiver(srcFileName,
                unArchiverDir, "", new ArchiverListener() {
                    @Override
                    public void onEndArchiver() {
                        //解压内容拷贝至本地文件目录
                        String filePath = CommonUtil.getFilePath(context);
                        FileUtil.makeDir(filePath);
                        File file = new File(unArchiverDir);
                        File[] files = file.listFiles();
                        // hasDist records whether the unpacked top level already contains a folder
                        // named "dist".
                        boolean hasDist = false;
                        for (File f : files) {
                            if ("dist".equals(f.getName())) {
                                hasDist = true;
                            }
                        }

                        // If there is no such folder, the target becomes filePath + "dist/", so an
                        // archive without a top-level dist folder is copied into filePath/dist/
                        // instead of filePath.
                        if (!hasDist) {
                            filePath = filePath + "dist/";
                        }
                        File directory = new File(unArchiverDir);
                        files = directory.listFiles();
                        // isSuccess is sticky: after the first failed copy no further entries are
                        // copied, and it stays false to the end.
                        boolean isSuccess = true;
                        for (File f : files) {
                            if (f.isDirectory()) {
                                if (isSuccess) {//前面都没有出错则执行下去
                                    if (!FileUtil.copyOrReplaceDir(unArchiverDir, f.getName(), filePath)) {
                                        isSuccess = false;
                                    }
                                } else {//之前已出错则不再拷贝
                                    isSuccess = false;
                                }
                            }
                            if (f.isFile()) {
                                if (isSuccess) {//前面都没有出错则执行下去
                                    if (!FileUtil.copyFile(unArchiverDir + File.separator + f.getName(), filePath + f.getName())) {
                                        isSuccess = false;
                                    }
                                } else {//之前已出错则不再拷贝
                                    isSuccess = false;
                                }
                            }
                        }
                        // Cleared whether or not copying succeeded, so later update dialogs can
                        // show again.
                        downloading = false;
                        // Only a complete copy deletes the zip and the unpacked folder, posts on
                        // Rxbus and saves the hot version. After a failure those files remain and
                        // hot_version_code is unchanged, so the next check offers the same package
                        // again.
                        if (isSuccess) {
                            //解压完成之后删除.zip文件与源文件夹
                            FileUtil.deleteFile(srcFileName);
                            FileUtil.deleteDir(unArchiverDir);
                            Rxbus.getInstance().post(4633, true);
                            if (hotVersion != null && !TextUtils.isEmpty(hotVersion.Version)){
                                SpUtil.setString("hot_version_code", hotVersion.Version);
                            }
                        }
                    }
                });
    }
}
