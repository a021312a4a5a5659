/*
 * Robolectric tests of the gesture login screen. MainActivity opens it only once a token exists. A
 * wrong gesture shows an error tip and is cleared after exactly 600 ms unless a new touch starts.
 * The stored gesture finishes the activity, and two back presses close every activity.
 */
package com.torbelor.gzscitechpark;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.torbelor.gzscitechpark.activity.GestureLoginActivity;
import com.torbelor.gzscitechpark.activity.MainActivity;
import com.torbelor.gzscitechpark.utils.SpUtil;
import com.torbelor.gzscitechpark.view.LockPatternView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GestureLoginActivityTest extends Host {

    /** 依次触摸格子（序号 行*3+列），最后抬起；up为false时不抬起 */
    private static void touch(LockPatternView view, boolean up, int... cells) {
        // The view is square, so width / 3 also serves as the row height.
        float size = view.getWidth() / 3f;
        for (int i = 0; i < cells.length; i++) {
            // Cell n lies at column n % 3, row n / 3; cell 5 becomes (2.5 * size, 1.5 * size).
            // Only the first point is a DOWN; the rest are MOVEs.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (cells[i] % 3 + 0.5f) * size, (cells[i] / 3 + 0.5f) * size, 0));
        }
        if (up) {
            // UP carries (0, 0) because the view ignores the position of an UP.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }

    private static int drawn(LockPatternView view) {
        // Reads the private pattern list by field name, so renaming that field breaks these tests.
        return ReflectionHelpers.<List<?>>getField(view, "pattern").size();
    }

    @Test
    public void storedPatternUnlocksAndWrongOneIsClearedLater() throws Exception {
        // 保存的手势：0-1-2-4 的SHA-1
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "CacheUtil/gesture_password");
        // Stores the raw 20-byte SHA-1 of cells 0, 1, 2, 4, the same encoding LockPatternUtil
        // checks against.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(MessageDigest.getInstance("SHA-1").digest(new byte[]{0, 1, 2, 4}));
        }
        // commit writes immediately, so the flag is in place before MainActivity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("is_gusture", true).commit();
        // 未登录时不打开手势登录
        assertFalse(String.valueOf(shadowOf(startMain(STORAGE)).getNextStartedActivity()).contains("GestureLogin"));
        // With a token present, starting MainActivity must lead straight to the gesture login
        // screen.
        SpUtil.setString("token", "t");
        Intent next = shadowOf(startMain(STORAGE)).getNextStartedActivity();
        assertEquals(GestureLoginActivity.class.getName(), next.getComponent().getClassName());
        GestureLoginActivity activity = Robolectric.buildActivity(GestureLoginActivity.class, next).setup().get();
        LockPatternView view = activity.findViewById(R.id.gesture_login_lock_pattern_view);
        TextView tips = activity.findViewById(R.id.gesture_login_tips);

        // Cells 0-1-2-5 differ from the stored 0-1-2-4 only in the last cell.
        touch(view, true, 0, 1, 2, 5);
        assertEquals("手势密码错误，请重试", tips.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.tips_error), tips.getCurrentTextColor());
        // At 599 ms the four wrong cells are still shown; one more millisecond runs the clear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
        assertEquals(4, drawn(view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(0, drawn(view));
        // 新的触摸取消待执行的清除
        touch(view, true, 0, 1, 2, 5);
        // The second gesture gets no UP, so it stays in progress. Two cells surviving the 600 ms
        // show that its DOWN cancelled the clear posted for the wrong gesture.
        touch(view, false, 3, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(2, drawn(view));
        assertFalse(activity.isFinishing());

        // The next DOWN wipes the unfinished gesture before the correct one is drawn.
        touch(view, true, 0, 1, 2, 4);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinThreeSecondsFinishesEveryActivity() {
        MainActivity main = startMain(STORAGE);
        GestureLoginActivity activity = Robolectric.buildActivity(GestureLoginActivity.class).setup().get();
        // Both presses happen without advancing the clock, so the second counts as the repeat
        // press.
        activity.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        activity.onBackPressed();
        assertTrue(main.isFinishing() && activity.isFinishing());
    }
}
