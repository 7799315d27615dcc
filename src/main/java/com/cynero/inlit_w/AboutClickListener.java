/*
 * Routes taps on the about page's two buttons: the menu button acts like the back key, and the
 * help button opens the intro pages. Any other view id is ignored.
 */
package com.cynero.inlit_w;

import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 * 	关于页面Listener
 *
 */
class AboutClickListener implements View.OnClickListener {
	final AboutActivity aboutActivity; /* 关于页面 */
	
	/**
	 * 含参函数
	 * @param activity：表示关于页面
	 */
	AboutClickListener(AboutActivity activity) {
		aboutActivity = activity;
	}

	/**
	 * 页面Listener函数
	 */
	@Override
	public void onClick(View v) {
		
		Log.i("AboutActivity", "onClick >>>>>");
		
		switch (v.getId()) {
		
			case R.id.ib_menu: {
				aboutActivity.onBackPressed();
				break;
			}

			case R.id.ib_help: {
				aboutActivity.startActivityForResult(
						new Intent(aboutActivity, IntroActivity.class), 0);
				break;
			}
		}
	}
}
