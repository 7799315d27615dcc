/*
 * Each tap on the intro image shows the next page image, and the tap after the last one closes the
 * intro.
 */
package com.cynero.inlit_w;

import android.util.Log;
import android.view.View;

/**
 * 引导页面Click Listener
 *
 */
class IntroClickListener implements View.OnClickListener {
	final IntroActivity activity; /* 引导页面 */
	
	/**
	 * 默认构造函数
	 * @param aActivity：表示引导页面
	 */
	IntroClickListener(IntroActivity aActivity) {
		activity = aActivity; /* 引导页面 */
	}

	/**
	 * 引导页面Click Listener
	 */
	@Override
	public void onClick(View v) {
		Log.i("IntroActivity", "onClick >>>>>");
		switch (v.getId()) {
		
			case R.id.ib_intro: {
				// With three images, taps at index 0 and 1 show images 1 and 2, and a tap at index
				// 2 finishes. index is incremented before it is used.
				if (activity.imageIds == null || activity.imageView == null || (activity.index >= activity.imageIds.length - 1)) {
					activity.finish();
				}
				else {
					activity.imageView.setImageResource(activity.imageIds[++activity.index]);
				}
				
				break;
			}
		}
	}

}
