package com.cynero.inlit_w;

import android.util.Log;

/**
 * 	颜色渐变条Listener
 *
 */
class ColorSeekBarListener implements SeekBarListener {
	final CustomClrActivity activity; /* 自定义页面 */

	/**
	 * 默认构造函数
	 * @param aActivity：表示自定义页面
	 */
	ColorSeekBarListener(CustomClrActivity aActivity) {
		activity = aActivity;
	}

	/**
	 * 开始拖动颜色渐变条
	 */
	@Override
	public void onTrackingStarted(SeekBarView seekBarView) {
		Log.d("CustomClrActivity", "onStartTrackingTouch");
	}

	/**
	 * 刷新颜色渐变条
	 */
	@Override
	public void onValueChanged(SeekBarView seekBarView) {
		Log.d("CustomClrActivity", "onTrackingChanged");
		// A value change is handled exactly like a release, so the colour data and labels follow the drag
		// live.
		onTrackingStopped(seekBarView);
	}

	/**
	 * 点击颜色渐变条
	 */
	@Override
	public void onTrackingStopped(SeekBarView seekBarView) {
		Log.d("CustomClrActivity", "onStopTrackingTouch");
		Log.d("CustomClrActivity", String.format("new pos:%f",
				seekBarView.getCursor()));
		switch (seekBarView.getId()) {

		case R.id.sbv_white: {
			activity.values[0] = (int) activity.seekBars[0].getCursor();
			// colourData keeps one byte per channel: white in bits 24-31, red 16-23, green 8-15, blue
			// 0-7. The old byte is cleared before the new one is OR-ed in, so white 128 with blue
			// 255 gives 0x800000FF. The cursor is expected within 0..255.
			activity.colourData &= ~0xff000000L;
			activity.colourData |= ((long) activity.seekBars[0].getCursor()) << 24;
			break;
		}

		case R.id.sbv_red: {
			activity.values[1] = (int) activity.seekBars[1].getCursor();
			activity.colourData &= ~0xff0000L;
			activity.colourData |= ((long) activity.seekBars[1].getCursor()) << 16;
			break;
		}

		case R.id.sbv_green: {
			activity.values[2] = (int) activity.seekBars[2].getCursor();
			activity.colourData &= ~0xff00L;
			activity.colourData |= ((long) activity.seekBars[2].getCursor()) << 8;
			break;
		}

		case R.id.sbv_blue: {
			activity.values[3] = (int) activity.seekBars[3].getCursor();
			activity.colourData &= ~0xffL;
			activity.colourData |= ((long) activity.seekBars[3].getCursor()) << 0;
			break;
		}
		}

		// All four labels are refreshed, not only the one that moved.
		for (int i=0; i<activity.values.length; i++)
			activity.textViews[i].setText(String.format("%d", activity.values[i]));
	}
}
