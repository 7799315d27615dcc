/*
 * Long-pressing an alarm row selects it or, if it is already selected, deselects it. Only the
 * selected row shows its delete button. On selection, the three wheels scroll to the alarm's
 * stored time, and the wheel positions are saved in the activity's second, minute and hour. The
 * click and wheel listeners read that selection state.
 */
package com.cynero.inlit_w;

import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;
import java.util.Map;

class TimerItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final TimerActivity activity;

    TimerItemLongClickListener(TimerActivity timerActivity) {
        this.activity = timerActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        // The row's map is read before it is known whether the press selects or deselects.
        Map map = (Map) this.activity.alarmItems.get(position);
        // The previous row's button is hidden first in both branches, so at most one row shows it.
        this.activity.setChildVisibility(this.activity.selectedView, new int[]{R.id.ib1}, View.INVISIBLE);
        if (view.equals(this.activity.selectedView)) {
            this.activity.selectedView = null;
            this.activity.selectedPosition = -1;
        } else {
            this.activity.selectedView = view;
            this.activity.selectedPosition = position;
            this.activity.setChildVisibility(view, new int[]{R.id.ib1}, View.VISIBLE);
            // binarySearch needs the value arrays sorted. The index it finds is used as the wheel
            // position and as the stored field.
            this.activity.second = Arrays.binarySearch(TimerActivity.secondValues, map.get("SECOND"));
            this.activity.minute = Arrays.binarySearch(TimerActivity.minuteValues, map.get("MINUTE"));
            this.activity.hour = Arrays.binarySearch(TimerActivity.hourValues, map.get("HOUR"));
            this.activity.secondWheel.setCurrentItem(this.activity.second, true);
            this.activity.minuteWheel.setCurrentItem(this.activity.minute, true);
            this.activity.hourWheel.setCurrentItem(this.activity.hour, true);
        }
        return true;
    }
}
