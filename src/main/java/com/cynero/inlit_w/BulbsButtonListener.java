/*
 * Handles taps on the bulb screen's buttons by view id. The menu button calls back on the parent
 * activity, search and rename open other activities for a result with request codes 0 and 1, add
 * checks the current Wi-Fi network, and ib1 deletes the selected bulb. ib1 and ib2 act only while
 * selectedPosition, set by the long-press listener, is inside the adapter's range, so -1 means no
 * selection.
 */
package com.cynero.inlit_w;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.Map;

/**
 * 控制点【Bulb】列表 按钮点击监听器
 * Click button Listener for the bulb list.
 * 
 * */
class BulbsButtonListener implements View.OnClickListener {
	final BulbsActivity activity;

	BulbsButtonListener(BulbsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Log.d("BulbsActivity", "onClick >>>>>");
		switch (v.getId()) {
		case R.id.ib_menu:
			activity.getParent().onBackPressed();
			break;
		case R.id.ib_bulb_search:
			activity.startActivityForResult(new Intent(activity, BulbSearchActivityNoList.class), 0);
			break;
		case R.id.ib_bulb_add:

			WifiManager wifiMgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			Log.d("BulbsActivity", "WIInfo.getSSID(): " + wifiInfo.getSSID());
			// The SSID is matched case-insensitively against three names in order and the first
			// match wins: an SSID containing InLit_W101 gives index 1, and no match leaves -1.
			int indexAp = wifiInfo.getSSID().toUpperCase().contains("InLit_WT100".toUpperCase()) ? 0 : -1;
			indexAp = indexAp < 0 ? (wifiInfo.getSSID().toUpperCase().contains("InLit_W101".toUpperCase()) ? 1
					: indexAp) : indexAp;
			indexAp = indexAp < 0 ? (wifiInfo.getSSID().toUpperCase().contains("InLit_W3200".toUpperCase()) ? 2
					: indexAp) : indexAp;

			// Any match opens the router list with request code 4; otherwise a toast tells the
			// user to configure the bulb.
			if (indexAp >= 0) {
				Log.d("BulbsActivity", "Bulb is in AP mode, connect to router!");
				activity.startActivityForResult(new Intent(activity, RouterListActivity.class), 4);
			} else {
				Toast.makeText(activity, activity.getResources().getString(R.string.msg_cfg_bulb), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.ib1:
			if (activity.selectedPosition >= 0 && activity.selectedPosition < activity.adapter.getCount()) {
				activity.setVisibilityForIds(activity.selectedView, new int[] { R.id.ib1, R.id.ib2 }, View.INVISIBLE);
				// Do Delete-dev
				BulbDao.open(activity);
				// The stored row is taken from getBulbList(false), the list the grid shows (online
				// bulbs only), at the displayed position.
				Bulb bulb = BulbDao.getBulbByHwid(
						(String) ((Map) BulbDao.getBulbList(false).get(activity.selectedPosition)).get("hwid"));
				BulbDao.delete(bulb);
				activity.bulbs = BulbDao.getBulbList(false);
				activity.bulbs.remove(activity.selectedPosition);
				BulbDao.close();
				activity.adapter.notifyDataSetChanged();
				// The selection is cleared after the delete so the buttons no longer target the
				// removed item.
				activity.selectedView = null;
				activity.selectedPosition = -1;
			}
			break;
		case R.id.ib2:
			if (activity.selectedPosition >= 0 && activity.selectedPosition < activity.adapter.getCount()) {
				activity.startActivityForResult(
						new Intent(activity, BulbRenameActivity.class).putExtra("EXTRA_ITEM_POSITION",
								activity.selectedPosition),
						1);
			}
			break;
		default:
			break;
		}
	}
}
