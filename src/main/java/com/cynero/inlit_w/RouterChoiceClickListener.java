/*
 * Returns the user's yes or no choice to ConnRouterActivity's caller and finishes the activity:
 * tb_yes gives 0, tb_no gives 1 and any other view gives 2, in the PREF_ENTRY_CONN_OPT extra with
 * RESULT_OK.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 * 选择 是 否 监听器
 * 
 * @see ConnRouterActivity
 * */
class RouterChoiceClickListener implements View.OnClickListener {
	final ConnRouterActivity activity;
	
	RouterChoiceClickListener(ConnRouterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Log.i("ConnRouterActivity", "onClick >>>>>");
		int choice;
		switch (v.getId()) {
		case R.id.tb_yes:
			choice = 0;
			break;
		case R.id.tb_no:
			choice = 1;
			break;
		default:
			choice = 2;
			break;
		}
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("PREF_ENTRY_CONN_OPT", choice));
		activity.finish();
	}
}
