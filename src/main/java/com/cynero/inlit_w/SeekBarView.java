/*
 * Draws a grey line across the view between the two paddings, with the thumb bitmap at the
 * position of cursor, and turns touch drags into new cursor values. setup loads the thumb and sets
 * step and paddings before it calls setRange, so the cursor is clamped to the new range at once.
 * The listener hears the start of a drag, each move and the stop.
 */
package com.cynero.inlit_w;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动条控件: a horizontal track with a thumb bitmap. Dragging the thumb moves the cursor within
 * [min, max] in whole steps and reports to the listener; setCursor and setRange move it silently.
 */
public class SeekBarView extends View {

	private Bitmap thumb = null;
	private int max = 100;
	private int min = 0;
	private float step = 1.0f;
	private float leftPadding = 0;
	private float rightPadding = 0;
	private float cursor = 0;

	private Paint trackPaint;
	private SeekBarListener listener = null;

	public SeekBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		trackPaint.setColor(Color.GRAY);
		trackPaint.setStrokeWidth(4);
	}

	/**
	 * @param thumbResId：滑块图片
	 * @param max：最大值
	 * @param min：最小值
	 * @param step：步长
	 * @param leftPadding：左边距
	 * @param rightPadding：右边距
	 */
	public void setup(int thumbResId, int max, int min, float step, float leftPadding, float rightPadding) {
		thumb = BitmapFactory.decodeResource(getResources(), thumbResId);
		this.step = step;
		this.leftPadding = leftPadding;
		this.rightPadding = rightPadding;
		setRange(max, min);
	}

	public void setRange(int max, int min) {
		this.max = max;
		this.min = min;
		setCursor(cursor);
	}

	public void setCursor(float value) {
		// Clamps the value into [min, max]. With range 0..100, 130 becomes 100 and -5 becomes 0.
		cursor = Math.max(min, Math.min(max, value));
		invalidate();
	}

	public float getCursor() {
		return cursor;
	}

	public void refresh() {
		invalidate();
	}

	public void setSeekBarChangeListener(SeekBarListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2.0f;
		canvas.drawLine(leftPadding, y, getWidth() - rightPadding, y, trackPaint);
		if (thumb != null) {
			// The thumb centre sits at the value's fraction of the padded track. Example: min 0,
			// max 100, cursor 25, a 400 px view and 20 px paddings give 20 + 0.25 * 360 = 110. If
			// max <= min, the thumb sits at the left end.
			float x = leftPadding + ((max > min) ? (cursor - min) / (max - min) : 0) * (getWidth() - leftPadding - rightPadding);
			canvas.drawBitmap(thumb, x - thumb.getWidth() / 2.0f, y - thumb.getHeight() / 2.0f, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null)
				listener.onTrackingStarted(this);
			break;
		case MotionEvent.ACTION_MOVE: {
			// x maps linearly from the padded track onto [min, max], then snaps to a whole step.
			float value = min + (event.getX() - leftPadding) / (getWidth() - leftPadding - rightPadding) * (max - min);
			// Example with min 0 and step 5: a raw 12.6 gives round(2.52) = 3 steps, so the value
			// is 15.
			value = min + Math.round((value - min) / step) * step;
			setCursor(value);
			if (listener != null)
				listener.onValueChanged(this);
			break;
		}
		case MotionEvent.ACTION_UP:
			if (listener != null)
				listener.onTrackingStopped(this);
			break;
		}
		// Always returns true, so the view keeps receiving the move and up events of a drag.
		return true;
	}
}
