/*
 * Picks a group when its row is tapped. The group is looked up by the row's pkid and set as
 * PARCEL_GROUP in the parent activity's RESULT_OK result, and then this page closes.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * 	分组项点击Listener
 *
 */
class GroupsItemClickListener implements AdapterView.OnItemClickListener {
	final GroupsActivity activity; /* 分组页面 */
	
	/**
	 * 默认构造函数
	 * @param aActivity：表示分组页面
	 */
	GroupsItemClickListener(GroupsActivity aActivity) {
		activity = aActivity;
	}
	
	/**
	 * 分组项点击Listener函数
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The pattern ,+ treats a run of commas as one separator, so a,,b splits into a and b;
		// each part is only logged.
		String[] macs = ((String) ((Map) activity.groups.get(position)).get("hwid")).split(",+");
		for (int i = 0; i < macs.length; i++) {
			Log.d("GroupsActivity", String.format("%s:%d", macs[i], macs[i].length()));
		}

		activity.getParent().setResult(Activity.RESULT_OK, new Intent().putExtra("PARCEL_GROUP", GroupDatabase.findGroup(((Map) activity.groups.get(position)).get("pkid").toString())));
		activity.finish();
	}

}
