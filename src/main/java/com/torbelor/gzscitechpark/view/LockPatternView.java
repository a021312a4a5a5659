/*
 * A square 3x3 gesture grid that turns touch input into an ordered list of cells and draws it.
 * onTouchEvent feeds each touch point to handlePoint, which appends any cell the finger passes
 * close to its centre. onDraw renders circles, connecting lines and dots from that list, and the
 * listener hears when a gesture starts and completes. Callers switch to ERROR mode for feedback.
 * clearPattern resets everything, either after a delay queued with postClearPatternRunnable or at
 * the next ACTION_DOWN.
 */
package com.torbelor.gzscitechpark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torbelor.gzscitechpark.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 手势密码 3x3 九宫格视图
 */
public class LockPatternView extends View {

    /**
     * Immutable grid position; when this view creates one, row and column are each 0 to 2.
     */
    public static class Cell {
        private final int row;
        private final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(List<Cell> pattern);
    }

    public enum DisplayMode { DEFAULT, ERROR }

    /**
     * Cells in drawing order. The drawn array mirrors them as a grid, so a cell can join the
     * pattern only once per gesture.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[][] drawn = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor;
    private int selectedColor;
    private int errorColor;
    /**
     * ERROR only changes the colour of selected circles, lines and dots; clearPattern resets it to
     * DEFAULT.
     */
    private DisplayMode mode = DisplayMode.DEFAULT;
    private OnPatternListener listener;
    /**
     * True between ACTION_DOWN and ACTION_UP. While it is set, onDraw adds a trailing line from
     * the last cell to the finger at lastX, lastY.
     */
    private boolean inProgress;
    private float lastX;
    private float lastY;

    /**
     * Kept as one instance so that removePostClearPatternRunnable cancels exactly what
     * postClearPatternRunnable queued.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalColor = getResources().getColor(R.color.lock_normal);
        selectedColor = getResources().getColor(R.color.lock_selected);
        errorColor = getResources().getColor(R.color.lock_error);
        // Line width of 3 dp, converted to pixels.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener l) {
        listener = l;
    }

    public void setPattern(DisplayMode mode) {
        this.mode = mode;
        invalidate();
    }

    public void postClearPatternRunnable(long delay) {
        postDelayed(clearRunnable, delay);
    }

    public void removePostClearPatternRunnable() {
        removeCallbacks(clearRunnable);
    }

    private void clearPattern() {
        pattern.clear();
        for (boolean[] row : drawn) {
            Arrays.fill(row, false);
        }
        mode = DisplayMode.DEFAULT;
        inProgress = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square using the smaller side, so the width-based hit radius in handlePoint
        // also fits the rows.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    private float centerX(int col) {
        // Centre of a column: in a 300 px view, the columns centre at 50, 150 and 250.
        return (col + 0.5f) * getWidth() / 3f;
    }

    private float centerY(int row) {
        return (row + 0.5f) * getHeight() / 3f;
    }

    /** 触点落在某个格子的圆圈内时，把它加入手势 */
    private void handlePoint(float x, float y) {
        lastX = x;
        lastY = y;
        // Example in a 300 px view: x = 130 maps to column 1, whose centre is 150, and the hit
        // radius is 30. A point at (130, 150) is 20 away and is accepted; one at (115, 150) is 35
        // away and is ignored.
        int col = (int) (x * 3 / getWidth());
        int row = (int) (y * 3 / getHeight());
        // Points outside the grid, on a cell already used, or in the gap between circles only
        // update the finger position. Slightly negative coordinates truncate to index 0 and are
        // then rejected by the distance test.
        if (row < 0 || row > 2 || col < 0 || col > 2 || drawn[row][col]
                || Math.hypot(x - centerX(col), y - centerY(row)) > 0.3f * getWidth() / 3f) {
            return;
        }
        drawn[row][col] = true;
        pattern.add(new Cell(row, col));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture wipes the previous one, including ERROR mode; a clear already
                // posted stays queued.
                clearPattern();
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                handlePoint(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Batched intermediate points are checked too, so a fast swipe does not skip cells
                // it crossed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handlePoint(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handlePoint(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // UP adds no point and an empty gesture is not reported. The listener gets a copy,
                // so a later clear does not empty the list it holds.
                inProgress = false;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternComplete(new ArrayList<>(pattern));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the gesture without calling the listener.
                clearPattern();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle radius is 30% of a cell's width, the same value handlePoint uses as its hit
        // radius.
        float radius = 0.3f * getWidth() / 3f;
        int active = mode == DisplayMode.ERROR ? errorColor : selectedColor;

        // 圆圈
        paint.setStyle(Paint.Style.STROKE);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                paint.setColor(drawn[row][col] ? active : normalColor);
                canvas.drawCircle(centerX(col), centerY(row), radius, paint);
            }
        }
        // Lines and dots need at least one selected cell; returning here also keeps the
        // trailing-line code from reading an empty list.
        if (pattern.isEmpty()) {
            return;
        }

        // 连线
        paint.setColor(active);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row),
                    centerX(b.column), centerY(b.row), paint);
        }
        if (inProgress) {
            Cell last = pattern.get(pattern.size() - 1);
            // The trailing line follows the last touch position handlePoint saw, even when that
            // point added no cell.
            canvas.drawLine(centerX(last.column), centerY(last.row), lastX, lastY, paint);
        }

        // 选中圆点
        paint.setStyle(Paint.Style.FILL);
        // Filled dots are drawn last, over the lines, at 30% of the circle radius.
        for (Cell c : pattern) {
            canvas.drawCircle(centerX(c.column), centerY(c.row), radius * 0.3f, paint);
        }
    }
}
