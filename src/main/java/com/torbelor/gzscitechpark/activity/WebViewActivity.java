/*
 * Shows one installed module's page in a WebView. initView reads the "url" and "module" extras,
 * then loadUrl looks up Module rows whose Code equals the module extra through ModuleModel and
 * loads the row's main path from the app file directory. Back closes an open photo popup first,
 * then walks web history, and finishes when there is none.
 */
package com.torbelor.gzscitechpark.activity;

import com.torbelor.gzscitechpark.R;
import com.torbelor.gzscitechpark.annotation.ActivityInject;
import com.torbelor.gzscitechpark.base.BaseWebViewActivity;
import com.torbelor.gzscitechpark.callback.DbCallback;
import com.torbelor.gzscitechpark.db.entity.Module;
import com.torbelor.gzscitechpark.db.model.ModuleModel;
import com.torbelor.gzscitechpark.greendao.ModuleDao;
import com.torbelor.gzscitechpark.utils.CommonUtil;

import java.util.List;

@ActivityInject(
        contentViewId = R.layout.activity_webview
)
public class WebViewActivity extends BaseWebViewActivity {
    private ModuleModel moduleModel;

    /**
     * 首页地址
     */
    private static final String mHomeUrl = "file:///android_asset/dist/index.html";
    private String url;
    private String module;


    @Override
    public void findViewById() {

    }

    @Override
    public void initView() {
        url = getIntent().getStringExtra("url");
        module = getIntent().getStringExtra("module");
        loadUrl();
    }

    private void loadUrl() {
        moduleModel = new ModuleModel(this);
        moduleModel.query(ModuleDao.Properties.Code.eq(module), new DbCallback<List<Module>>() {
            @Override
            public void onDbSuccess(List<Module> list) {
                super.onDbSuccess(list);
                if(list.size() == 1){
                    webView.loadUrl("file://" + CommonUtil.getFilePath(WebViewActivity.this) + list.get(0).getMain());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (photoPopupWindow != null && photoPopupWindow.isShowing()) {
            photoPopupWindow.dismiss();
        } else {
            // Unlike MainActivity, there is no double-press exit: when history runs out, back
            // simply closes this screen.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
               finish();
            }
        }
    }
}
