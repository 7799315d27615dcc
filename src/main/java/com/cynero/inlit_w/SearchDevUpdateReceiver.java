/*
 * Receives the device-list broadcast for the search screen, fills in each found bulb's saved data
 * from the database, and returns the list as the activity's result before closing it.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

/**
 * BroadcastReceiver, listen to update device
 * @see BulbSearchActivityNoList
 * 
 * */
class SearchDevUpdateReceiver extends BroadcastReceiver {
	final BulbSearchActivityNoList activity;

	SearchDevUpdateReceiver(BulbSearchActivityNoList activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// A broadcast without an action is ignored, as is any action other than ACTION_UPDATE_DEV.
		if (intent.getAction() == null) {
			Log.d("SearchDevActivity", "intent has no action, return now!");
			return;
		}

		if (intent.getAction().equals("ACTION_UPDATE_DEV")) {
			activity.devices = intent.getParcelableArrayListExtra("EXTRA_DEVICE_HW_ADDR");
			// loop 设备，从数据库取出已保存的设备数据
			BulbDao.open(activity);
			// The DAO is opened once around the whole loop and closed after it.
			for (Bulb dev : activity.devices) {
				Bulb stored = BulbDao.getBulbByHwid(dev.hwId);
				// Devices with no stored row keep the data they arrived with.
				if (stored != null) {
					dev.data = stored.data;
				}
			}
			BulbDao.close();
			// Call back to the calling activity
			activity.setResult(Activity.RESULT_OK, new Intent().setAction("ACTION_UPDATE_DEV").putParcelableArrayListExtra(
					"EXTRA_DEVICE_HW_ADDR", (ArrayList<? extends Parcelable>) activity.devices));

			activity.finish();
		}
	}
}
