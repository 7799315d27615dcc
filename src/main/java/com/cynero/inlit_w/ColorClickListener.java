/*
 * Handles the buttons of the colour editing page, sharing the page's values, seekBars, textViews
 * and colourData fields with its slider listener. Confirm returns colourData with RESULT_OK,
 * adding the new name when the name field exists; cancel returns RESULT_CANCELED. Each of the four
 * channel buttons snaps one slider between 0 and 255 and rewrites that channel's byte of
 * colourData. After every click, including confirm and cancel, the value labels are rewritten and
 * colourData is logged.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

/**
 * 	颜色点击Listener
 *
 */
class ColorClickListener implements View.OnClickListener {
	final CustomClrActivity activity;  /* 自定义页面 */

	/**
	 * 默认构造函数
	 * @param aActivity：表示自定义页面
	 */
	ColorClickListener(CustomClrActivity aActivity) {
		activity = aActivity;
	}

	/**
	 * 自定义按钮Listener
	 */
	@Override
	public void onClick(View v) {

		Log.i("CustomClrActivity", "onClick >>>>>");
		
		switch (v.getId()) {

			case R.id.tb_confirm: {
				EditText et = (EditText) activity.findViewById(R.id.et_newname);
				
				// The result reuses the intent that started this page, so its extras go back along
				// with the colour data.
				Intent intent = activity.getIntent();
				// EXTRA_ITEM_DATA holds the packed colour data. The name extra is added only when
				// the layout has the name field.
				intent.putExtra("EXTRA_ITEM_DATA", activity.colourData);
				if (et != null)
					intent.putExtra("EXTRA_ITEM_NAME", et.getText().toString());
				
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				break;
			}

			case R.id.tb_cancel: {
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
				break;
			}

			case R.id.ib_white: {
				// With no slider for the channel, both values and colour data are left untouched.
				if (activity.seekBars[0] != null) {
					SeekBarView seekBar = activity.seekBars[0];
					// Toggle rule: 255 goes to 0 and any other value goes to 255, so a channel at
					// 100 jumps to 255 and a second tap sends it to 0. The assignment sets
					// values[] and the cursor in one step.
					if (activity.values[0] == 255) {
						seekBar.setCursor(activity.values[0] = 0);
					} else {
						seekBar.setCursor(activity.values[0] = 255);
					}
					activity.seekBars[0].refresh();
					// The old byte is cleared before the new one is OR-ed in, and the new byte is
					// read back from the cursor, not from values[]. White 128 toggled to 255 turns
					// 0x800000FF into 0xFF0000FF.
					activity.colourData &= ~0xff000000L;
					activity.colourData |= ((long) activity.seekBars[0].getCursor()) << 24;
				}
				break;
			}

			case R.id.ib_red: {
				if (activity.seekBars[1] != null) {
					SeekBarView seekBar = activity.seekBars[1];
					if (activity.values[1] == 255) {
						seekBar.setCursor(activity.values[1] = 0);
					} else {
						seekBar.setCursor(activity.values[1] = 255);
					}
					activity.seekBars[1].refresh();
					activity.colourData &= ~0xff0000L;
					activity.colourData |= ((long) activity.seekBars[1].getCursor()) << 16;
				}
				break;
			}

			case R.id.ib_green: {
				if (activity.seekBars[2] != null) {
					SeekBarView seekBar = activity.seekBars[2];
					if (activity.values[2] == 255) {
						seekBar.setCursor(activity.values[2] = 0);
					} else {
						seekBar.setCursor(activity.values[2] = 255);
					}
					activity.seekBars[2].refresh();
					activity.colourData &= ~0xff00L;
					activity.colourData |= ((long) activity.seekBars[2].getCursor()) << 8;
				}
				break;
			}

			case R.id.ib_blue: {
				if (activity.seekBars[3] != null) {
					SeekBarView seekBar = activity.seekBars[3];
					if (activity.values[3] == 255) {
						seekBar.setCursor(activity.values[3] = 0);
					} else {
						seekBar.setCursor(activity.values[3] = 255);
					}
					activity.seekBars[3].refresh();
					activity.colourData &= ~0xffL;
					activity.colourData |= ((long) activity.seekBars[3].getCursor()) << 0;
				}
				break;
			}
		}

		// This runs for every click, so the labels stay in step with values[] even when no channel
		// changed.
		for (int i = 0; i < activity.values.length; i++)
			activity.textViews[i]
					.setText(String.format("%d", activity.values[i]));
		
		Bulb.logData("CustomClrActivity", activity.colourData);
	}
}
