/*
 * Shows a lock-pattern screen that checks the drawn pattern against the bytes cached under
 * "gesture_password" and closes itself once they match. initView loads those bytes and registers
 * the activity as the pattern listener. From then on onPatternComplete drives updateStatus, which
 * sets the tip text, its colour and the view mode for each LoginStatus. The back key never simply
 * closes this screen: it goes through the double-press exit that quits the whole app.
 */
package com.torbelor.gzscitechpark.activity;

import android.widget.TextView;
import android.widget.Toast;

import com.torbelor.gzscitechpark.R;
import com.torbelor.gzscitechpark.annotation.ActivityInject;
import com.torbelor.gzscitechpark.app.AppManager;
import com.torbelor.gzscitechpark.base.BaseActivity;
import com.torbelor.gzscitechpark.enumerate.LoginStatus;
import com.torbelor.gzscitechpark.utils.CacheUtil;
import com.torbelor.gzscitechpark.utils.LockPatternUtil;
import com.torbelor.gzscitechpark.view.LockPatternView;

import java.util.List;

/**
 * 手势登录
 */
@ActivityInject(
        contentViewId = R.layout.activity_gesture_login
)
public class GestureLoginActivity extends BaseActivity implements LockPatternView.OnPatternListener {
    /**
     * Milliseconds a wrong pattern stays on screen before the view clears it.
     */
    private static final long DELAYTIME = 600L;
    private LockPatternView lockPatternView;
    private TextView tipsTextView;
    private CacheUtil cacheUtil;
    /**
     * Stored pattern bytes read once in initView; every attempt is compared against them by
     * LockPatternUtil.checkPattern.
     */
    private byte[] gesturePassword;
    /**
     * Time of the first back press in exit(); 0 means no exit is pending.
     */
    private long preExit = 0;

    @Override
    public void findViewById() {
        lockPatternView = findViewById(R.id.gesture_login_lock_pattern_view);
        tipsTextView = findViewById(R.id.gesture_login_tips);
    }

    @Override
    public void initView() {
        setToolbarCenterTitle(R.string.title_gesture_login);
        cacheUtil = CacheUtil.get(this);
        gesturePassword = cacheUtil.getAsBinary("gesture_password");
        lockPatternView.setOnPatternListener(this);
        // Starts in DEFAULT so the tip text and colour are set before the first attempt.
        updateStatus(LoginStatus.DEFAULT);
    }

    @Override
    public void onBackPressed() {
        // Back is routed to exit(), so one press never just closes this screen and shows whatever
        // is beneath it.
        exit();
    }

    /**
     * 返回键事件处理
     */
    private void exit() {
        // First press records the time and shows a toast. A second press within 3000 ms exits the
        // app through AppManager. A later press only resets preExit, so the press after that
        // starts over. For example, presses at 0 ms and 2000 ms exit; presses at 0 ms and 4000 ms
        // reset, and the next press shows the toast again.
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
    public void onPatternStart() {
        // Cancels the clear that ERROR scheduled, so a pattern the user has started drawing is not
        // wiped partway through.
        lockPatternView.removePostClearPatternRunnable();
    }

    @Override
    public void onPatternComplete(List<LockPatternView.Cell> patternList) {
        // A null list leaves the status unchanged.
        if (patternList != null) {
            if (LockPatternUtil.checkPattern(patternList, gesturePassword)) {
                updateStatus(LoginStatus.CORRECT);
            } else {
                updateStatus(LoginStatus.ERROR);
            }
        }
    }

    //更新界面
    private void updateStatus(LoginStatus status) {
        tipsTextView.setText(status.getStrId());
        tipsTextView.setTextColor(getResources().getColor(status.getColorId()));
        switch (status) {
            case DEFAULT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case ERROR:
                lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
                // The wrong pattern is shown in error mode, then cleared after DELAYTIME (600 ms)
                // unless a new attempt starts first.
                lockPatternView.postClearPatternRunnable(DELAYTIME);
                break;
            case CORRECT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                // A match ends the screen at once; no result is passed back.
                loginGestureSuccess();
                break;
        }
    }

    // 登录成功后关闭页面
    private void loginGestureSuccess() {
        finish();
    }
}
