/*
 * Toggles the selected bulb in BulbsActivity's list on long press and shows its ib1 and ib2
 * buttons; the stored view and position are what BulbsButtonListener's delete and rename act on.
 */
package com.cynero.inlit_w;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 *  长按灯泡项 监听器
 *  长按时显示或隐藏该项的按钮。
 * */
class BulbLongPressListener implements AdapterView.OnItemLongClickListener {
	final BulbsActivity activity;

	BulbLongPressListener(BulbsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("BulbsActivity", "OnItemLongClickListener >>>>>>>>>>>>>>>>");

		// Hiding the previous item's buttons first keeps them shown on at most one item.
		activity.setVisibilityForIds(activity.selectedView, new int[] { R.id.ib1, R.id.ib2 }, View.INVISIBLE);
		if (!view.equals(activity.selectedView)) {
			activity.selectedView = view;
			activity.selectedPosition = position;
			activity.setVisibilityForIds(activity.selectedView, new int[] { R.id.ib1, R.id.ib2 }, View.VISIBLE);
		} else {
			// A second long press on the same item clears the selection, and -1 makes the ib1 and
			// ib2 handlers do nothing.
			activity.selectedView = null;
			activity.selectedPosition = -1;
		}
		return true;
	}
}
