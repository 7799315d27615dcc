/*
 * Ends the bulb-picking screen when a bulb is tapped: the hwid in the tapped item's Map is used to
 * load the full Bulb from the database, which is returned as the PARCEL_BULB extra with RESULT_OK.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * 控制点【Bulb】列表 选择监听器
 * Click Listener for the bulb list.
 * 
 * */
class BulbPickClickListener implements AdapterView.OnItemClickListener {
	final BulbsActivity activity;

	BulbPickClickListener(BulbsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BulbDao.open(activity);
		// The result is set on the parent activity, not on this one.
		activity.getParent().setResult(Activity.RESULT_OK,
					new Intent().putExtra("PARCEL_BULB", BulbDao.getBulbByHwid(((Map<String, Object>) activity.bulbs.get(position)).get("hwid").toString())));
		BulbDao.close();
		activity.finish();
	}
}
