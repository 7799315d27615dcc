/*
 * Saves a wheel change to the selected alarm once scrolling stops. The time comes from the three
 * wheels and the date from the activity's calendar. Each is packed as in the add path, and the
 * local entry (updateAlarm) and the bulb (sendAlarm) are updated with the alarm's ID, TYPE and
 * COLOUR unchanged. The start of a scroll is only logged.
 */
package com.cynero.inlit_w;

import android.util.Log;

import java.util.Calendar;
import java.util.Map;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

class TimerWheelScrollListener implements OnWheelScrollListener {
    final TimerActivity activity;

    TimerWheelScrollListener(TimerActivity timerActivity) {
        this.activity = timerActivity;
    }

    @Override
    public void onScrollingStarted(WheelView wheelView) {
        Log.d("TimerActivity", "m_OnWheelScrollListener.onScrollingStarted >>>>>>>>>>>>,");
        Log.d("TimerActivity", "wheel.getCurrentItem()=" + wheelView.getCurrentItem());
    }

    @Override
    public void onScrollingFinished(WheelView wheelView) {
        Log.d("TimerActivity", "m_OnWheelScrollListener.onScrollingFinished >>>>>>>>>>>>,");
        Log.d("TimerActivity", "wheel.getCurrentItem()=" + wheelView.getCurrentItem());
        // This handles any of the three wheels. With no row selected, scrolling just moves the
        // wheels and nothing is saved.
        if (this.activity.selectedView != null && this.activity.selectedPosition >= 0 && this.activity.selectedPosition < this.activity.alarmItems.size()) {
            Map map = (Map) this.activity.alarmItems.get(this.activity.selectedPosition);
            this.activity.second = this.activity.secondWheel.getCurrentItem();
            this.activity.minute = this.activity.minuteWheel.getCurrentItem();
            this.activity.hour = this.activity.hourWheel.getCurrentItem();
            // The date comes from activity.calendar, not from a wheel. MONTH counts from 0, so 1 is
            // added, and subtracting 2000 leaves two digits; for example 2024 gives 24.
            this.activity.day = this.activity.calendar.get(Calendar.DAY_OF_MONTH);
            this.activity.month = this.activity.calendar.get(Calendar.MONTH) + 1;
            this.activity.year = this.activity.calendar.get(Calendar.YEAR) - 2000;
            // This uses the same layout as a new alarm: second at bit 40, minute at 32 and hour at
            // 24. The next line adds day, month and year.
            this.activity.alarmData = ((((long) Bulb.encodeBcd(this.activity.second)) << 40) | (((long) Bulb.encodeBcd(this.activity.minute)) << 32)) | (((long) Bulb.encodeBcd(this.activity.hour)) << 24);
            this.activity.alarmData = ((this.activity.alarmData | (((long) Bulb.encodeBcd(this.activity.day)) << 16)) | (((long) Bulb.encodeBcd(this.activity.month)) << 8)) | ((long) Bulb.encodeBcd(this.activity.year));
            // The alarm stays in its slot, so only the time and date change, both locally and on
            // the bulb.
            this.activity.updateAlarm(map, (Integer) map.get("ID"), (Integer) map.get("TYPE"), this.activity.alarmData, (Long) map.get("COLOUR"));
            this.activity.sendAlarm((Integer) map.get("ID"), (Integer) map.get("TYPE"), this.activity.alarmData, (Long) map.get("COLOUR"));
            this.activity.adapter.notifyDataSetChanged();
        }
    }
}
