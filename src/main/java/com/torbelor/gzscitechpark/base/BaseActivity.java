package com.torbelor.gzscitechpark.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.torbelor.gzscitechpark.R;
import com.torbelor.gzscitechpark.annotation.ActivityInject;
import com.torbelor.gzscitechpark.app.AppManager;

/**
 * Activity基类：按@ActivityInject设置布局，然后依次调用findViewById()与initView()
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(getClass().getAnnotation(ActivityInject.class).contentViewId());
        findViewById();
        initView();
    }

    /**
     * 查找控件
     */
    public void findViewById() {
    }

    /**
     * 初始化界面
     */
    public void initView() {
    }

    /**
     * 设置标题栏居中的标题
     */
    public void setToolbarCenterTitle(int resId) {
        ((TextView) findViewById(R.id.toolbar_center_title)).setText(resId);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
