/*
 * Small working stand-in for the kankan wheel widget library (kankan.wheel.widget), which is not
 * served. Only what the app uses: values, the current item, a vertical drag that changes it, and
 * scrolling listeners told around the drag.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its current value large in the middle and its neighbours small above and below. Dragging
 * up moves to the following values, dragging down to the preceding ones, one item per third of the
 * view's height.
 */
public class WheelView extends View {
    private Object[] values = new Object[0];
    private int currentItem = 0;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private float downY;
    private int downItem;
    private boolean dragging = false;

    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        currentPaint.setColor(Color.BLACK);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(24 * density);
        otherPaint.setColor(Color.GRAY);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setTextSize(16 * density);
    }

    /** The values shown, in wheel order; the current item becomes the first. */
    public void setValues(Object[] values) {
        this.values = values;
        this.currentItem = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Sets the current item. An index outside the values leaves the wheel as it is. The change is
     * shown at once (animated is accepted but not animated), and no scrolling listener is told.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (index < 0 || index >= values.length) {
            return;
        }
        currentItem = index;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || values.length == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = currentItem;
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                for (OnWheelScrollListener listener : scrollingListeners) {
                    // Told on the press itself, even for a tap; the kankan widget tells this only
                    // once a drag or fling starts.
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float itemHeight = Math.max(1, getHeight() / 3f);
                    // Jumps whole items with no in-between pixel offset, unlike the kankan
                    // widget's smooth scroll: height 300 gives 100 per item, so dragging up 250
                    // from item 2 shows item 4.
                    int item = downItem + (int) ((downY - event.getY()) / itemHeight);
                    item = Math.max(0, Math.min(values.length - 1, item));
                    if (item != currentItem) {
                        currentItem = item;
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        // Told as soon as the finger lifts, as there is no fling or settling,
                        // whereas the kankan widget waits for those to end.
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (values.length == 0) {
            return;
        }
        float x = getWidth() / 2f;
        float itemHeight = getHeight() / 3f;
        float middle = getHeight() / 2f - (currentPaint.descent() + currentPaint.ascent()) / 2f;
        canvas.drawText(String.valueOf(values[currentItem]), x, middle, currentPaint);
        float offset = -(otherPaint.descent() + otherPaint.ascent()) / 2f;
        if (currentItem > 0) {
            canvas.drawText(String.valueOf(values[currentItem - 1]), x, itemHeight / 2f + offset, otherPaint);
        }
        if (currentItem < values.length - 1) {
            canvas.drawText(String.valueOf(values[currentItem + 1]), x, getHeight() - itemHeight / 2f + offset, otherPaint);
        }
    }
}
