/*
 * Handles the groups page buttons. Menu hands the back key to the parent activity, and search and
 * add open their pages. The two row buttons shown by a long press delete or rename the selected
 * group.
 */
package com.cynero.inlit_w;

import android.content.Intent;
import android.view.View;

import java.util.Map;

/**
 * 	分组页面Listener
 *
 */
class GroupsClickListener implements View.OnClickListener {
	final GroupsActivity activity; /* 分组页面 */
	
	/**
	 * 默认构造函数
	 * @param aActivity：表示分组页面
	 */
	GroupsClickListener(GroupsActivity aActivity) {
		activity = aActivity;
	}
	
	/**
	 * 页面Listener函数
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			// 打开菜单
			case R.id.ib_menu: {
				activity.getParent().onBackPressed();
				break;
			}
			
			// 打开新增灯控功能
			case R.id.ib_bulb_search: {
				activity.startActivityForResult(new Intent (activity, SearchBulbActivity.class), 0);
				break;
			}
			
			// 打开分组新增功能
			case R.id.ib_bulb_add: {
				activity.startActivityForResult(new Intent (activity, GroupNewActivity.class), 0);
				break;
			}
			
			// 删除单个分组
			case R.id.ib1: {
				// This acts only while a long press has left a valid selection; -1 means none.
				if (activity.selectedPosition >= 0 && activity.selectedPosition < activity.adapter.getCount()) {
					activity.setVisibilityForIds(activity.selectedView, new int[] { R.id.ib1, R.id.ib2 }, View.INVISIBLE);
					
					// The row's pkid is turned back into a Group and deleted, and the shared cache
					// is reloaded before the adapter is notified.
					GroupDatabase.delete(GroupDatabase.findGroup(((Map) activity.groups.get(activity.selectedPosition)).get("pkid").toString()));
					GroupDatabase.getGroups();
					activity.adapter.notifyDataSetChanged();
					
					// The scroll to the last item is posted to run 100 ms later, after the adapter
					// has been told of the change.
					activity.gridView.postDelayed(new GroupsScrollRunnable(this), 100);
					
					activity.selectedView = null; /* 取消显示删除按钮 */
					activity.selectedPosition = -1;
				}
				break;
			}
			
			// 打开重命名分组页面
			case R.id.ib2: {
				if (activity.selectedPosition >= 0 && activity.selectedPosition < activity.adapter.getCount()) {
					activity.startActivityForResult(new Intent (activity, BulbRenameActivity.class).putExtra("EXTRA_ITEM_POSITION", activity.selectedPosition), 1);
				}
				break;
			}
		}
	}

}
