/*
 * Handles confirm and cancel on the new-group page. Confirm collects the bulbs whose list rows are
 * marked selected and returns them as PARCEL_BULB with RESULT_OK. Cancel returns RESULT_CANCELED,
 * and both close the page.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 	分组新增确认Listener
 *
 */
class GroupNewConfirmListener implements View.OnClickListener {
	final GroupNewActivity activity; /* 分组新增页面 */

	/**
	 * 默认构造函数
	 * @param aActivity：表示分组新增页面
	 */
	GroupNewConfirmListener(GroupNewActivity aActivity) {
		activity = aActivity;
	}

	/**
	 * 分组新增页面
	 */
	@Override
	public void onClick(View v) {
		Log.i("GroupDevActivity", "onClick >>>>>");
		
		switch (v.getId()) {

			case R.id.tb_confirm: {
				for (Map<String, Object> map : (List<Map<String, Object>>) activity.devices) {
					// A row counts as chosen when its iv1 icon is the selected drawable, the state
					// GroupNewItemClickListener toggles. Each match is looked up by its hwid and
					// appended to selected.
					if (map.get("iv1").equals(R.drawable.music_list_sel)) {
						activity.selected.add(BulbDao.getBulbByHwid(map.get("hwid").toString()));
					}
				}
				Log.d("GroupDevActivity", activity.selected.toString());
				
				activity.setResult(Activity.RESULT_OK, 
					new Intent().setAction("ACTION_UPDATE_DEV").putParcelableArrayListExtra("PARCEL_BULB", (ArrayList)activity.selected));
				activity.finish();
				break;
			}

			case R.id.tb_cancel: {
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
				break;
			}
		}
	}
}
