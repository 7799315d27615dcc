/*
 * Toggles a tapped device row on the new-group page between selected and unselected by swapping
 * the row's iv1 icon, then tells the adapter to redraw.
 */
package com.cynero.inlit_w;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * 	分组新增Listener
 *
 */
class GroupNewItemClickListener implements AdapterView.OnItemClickListener {
	final GroupNewActivity activity; /* 分组新增页面 */
	
	/**
	 * 默认构造函数
	 * @param aActivity：表示分组新增页面
	 */
	GroupNewItemClickListener(GroupNewActivity aActivity) {
		activity = aActivity;
	}

	/**
	 * 分组选择页面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, Object> map = (Map<String, Object>) activity.devices.get(position);
		// Only the unselected icon becomes selected; any other value, selected included, becomes
		// unselected.
		if (map.get("iv1").equals(R.drawable.music_list_unsel))
			map.put("iv1", R.drawable.music_list_sel);
		else
			map.put("iv1", R.drawable.music_list_unsel);
		activity.adapter.notifyDataSetChanged();
	}
}
