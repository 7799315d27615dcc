/*
 * Long pressing a group row shows its delete and rename buttons. Pressing the same row again hides
 * them, and pressing another row moves them there.
 */
package com.cynero.inlit_w;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * 	分组长按Listener
 * 
 */
class GroupsItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final GroupsActivity activity; /* 分组页面 */
	
	/**
	 * 默认构造函数
	 * @param aActivity：表示分组页面
	 */
	GroupsItemLongClickListener(GroupsActivity aActivity) {
		activity = aActivity;
	}
	
	/**
	 * 分组长按Listener
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		
		Log.d("GroupsActivity", "OnItemLongClickListener >>>>>>>>>>>>>>>>");
		// The buttons on the previous row are hidden first, in both branches.
		activity.setVisibilityForIds(activity.selectedView, new int[] { R.id.ib1, R.id.ib2 }, View.INVISIBLE);
		if (!view.equals(activity.selectedView)) {
			activity.selectedView = view; /* 显示删除按钮 */
			activity.selectedPosition = position;
			activity.setVisibilityForIds(activity.selectedView, new int[] { R.id.ib1, R.id.ib2 }, View.VISIBLE);
		} else {
			activity.selectedView = null; /* 取消显示删除按钮 */
			activity.selectedPosition = -1;
		}
		
		// Returning true consumes the long press, so the row's click listener does not also fire.
		return true;
	}

}
