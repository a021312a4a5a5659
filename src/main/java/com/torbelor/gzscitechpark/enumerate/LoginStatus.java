package com.torbelor.gzscitechpark.enumerate;

import com.torbelor.gzscitechpark.R;

/**
 * 手势登录的状态：提示文字与颜色
 */
public enum LoginStatus {
    DEFAULT(R.string.gesture_default, R.color.tips_default),
    ERROR(R.string.gesture_error, R.color.tips_error),
    CORRECT(R.string.gesture_correct, R.color.tips_default);

    private final int strId;
    private final int colorId;

    LoginStatus(int strId, int colorId) {
        this.strId = strId;
        this.colorId = colorId;
    }

    public int getStrId() {
        return strId;
    }

    public int getColorId() {
        return colorId;
    }
}
