package com.cynero.inlit_w;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

class TimerClickListener implements View.OnClickListener {
    final TimerActivity activity;

    TimerClickListener(TimerActivity timerActivity) {
        this.activity = timerActivity;
    }

    @Override
    public void onClick(View view) {
        Log.i("TimerActivity", "onClick >>>>>");
        int f;
        int g;
        switch (view.getId()) {
            case R.id.ib_menu:
                this.activity.onBackPressed();
                return;
            case R.id.ib_add:
                this.activity.second = this.activity.secondWheel.getCurrentItem();
                this.activity.minute = this.activity.minuteWheel.getCurrentItem();
                this.activity.hour = this.activity.hourWheel.getCurrentItem();
                this.activity.day = this.activity.calendar.get(Calendar.DAY_OF_MONTH);
                this.activity.month = this.activity.calendar.get(Calendar.MONTH) + 1;
                this.activity.year = this.activity.calendar.get(Calendar.YEAR) - 2000;
                // Slots are refreshed before asking for free ones, so the choice reflects the
                // current list.
                this.activity.refreshSlots();
                f = this.activity.nextOffSlot();
                g = this.activity.nextOnSlot();
                // When neither an off nor an on slot is free (both -1), nothing is added.
                if (f != -1 || g != -1) {
                    // Same byte layout as in TimerWheelScrollListener: seconds at bits 40..47 down
                    // to year at bits 0..7.
                    this.activity.alarmData = (((0 | (((long) Bulb.encodeBcd(this.activity.second)) << 40)) | (((long) Bulb.encodeBcd(this.activity.minute)) << 32)) | (((long) Bulb.encodeBcd(this.activity.hour)) << 24) | (((long) Bulb.encodeBcd(this.activity.day)) << 16) | (((long) Bulb.encodeBcd(this.activity.month)) << 8)) | (((long) Bulb.encodeBcd(this.activity.year)) << 0);
                    // A null alarmItems means nothing is added or sent.
                    if (this.activity.alarmItems != null) {
                        // An off slot is preferred; a new alarm becomes type 5 only when no off
                        // slot is free. Off alarms always carry 0xFF000000L as colour. On alarms
                        // take the bulb colour, or 0xFFFFFFFFL when no bulb is known.
                        if (f != -1) {
                            // Each alarm is added to the list first, then sent to the bulb with
                            // the same ID, type, time and colour.
                            this.activity.addAlarm(f, 4, this.activity.alarmData, 0xFF000000L);
                            this.activity.sendAlarm(f, 4, this.activity.alarmData, 0xFF000000L);
                        } else {
                            this.activity.addAlarm(g, 5, this.activity.alarmData, this.activity.bulb == null ? 0xFFFFFFFFL : this.activity.bulb.getColour());
                            this.activity.sendAlarm(g, 5, this.activity.alarmData, this.activity.bulb == null ? 0xFFFFFFFFL : this.activity.bulb.getColour());
                        }
                        this.activity.adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                return;
            case R.id.ib1:
                if (this.activity.selectedView != null && this.activity.selectedPosition >= 0 && this.activity.selectedPosition < this.activity.alarmItems.size()) {
                    this.activity.setChildVisibility(this.activity.selectedView, new int[]{R.id.ib1}, View.INVISIBLE);
                    if (this.activity.alarmItems != null) {
                        // The map is fetched before removeAlarm, and its ID and TYPE are read
                        // again for the delete sent to the bulb.
                        Map map = (Map) this.activity.alarmItems.get(this.activity.selectedPosition);
                        this.activity.removeAlarm((Integer) map.get("ID"), (Integer) map.get("TYPE"));
                        this.activity.sendAlarmDelete((Integer) map.get("ID"), (Integer) map.get("TYPE"));
                    }
                    this.activity.adapter.notifyDataSetChanged();
                }
                // The selection is cleared on every press, even when nothing was deleted.
                this.activity.selectedView = null;
                this.activity.selectedPosition = -1;
                return;
            case R.id.ib5:
                // Only the button inside the currently selected row acts; the same button on other
                // rows is ignored.
                if (this.activity.selectedView != null && this.activity.selectedView.findViewById(R.id.ib5).equals(view)) {
                    if (this.activity.selectedPosition >= 0 && this.activity.selectedPosition < this.activity.alarmItems.size()) {
                        Map map2 = (Map) this.activity.alarmItems.get(this.activity.selectedPosition);
                        this.activity.refreshSlots();
                        f = this.activity.nextOffSlot();
                        g = this.activity.nextOnSlot();
                        if (f != -1 || g != -1) {
                            // Switch the alarm between the off (4) and on (5) kinds
                            switch ((Integer) map2.get("TYPE")) {
                                case 4:
                                    // Switching needs a free slot of the target kind; otherwise
                                    // the alarm stays as it is.
                                    if (g != -1) {
                                        // The delete goes out with the old ID and TYPE before the
                                        // map is overwritten, so the bulb drops the old slot.
                                        // ALARM and COLOUR are kept and resent under the new slot.
                                        this.activity.sendAlarmDelete((Integer) map2.get("ID"), (Integer) map2.get("TYPE"));
                                        map2.put("ID", g);
                                        map2.put("TYPE", 5);
                                        map2.put("FGIMAGE", R.drawable.icon_on);
                                        Log.d("TimerActivity", "Modify Alarm[" + String.format("%d]=>", this.activity.selectedPosition) + map2.toString());
                                        this.activity.sendAlarm((Integer) map2.get("ID"), (Integer) map2.get("TYPE"), (Long) map2.get("ALARM"), (Long) map2.get("COLOUR"));
                                        break;
                                    }
                                    break;
                                case 5:
                                    if (f != -1) {
                                        this.activity.sendAlarmDelete((Integer) map2.get("ID"), (Integer) map2.get("TYPE"));
                                        map2.put("ID", f);
                                        map2.put("TYPE", 4);
                                        map2.put("FGIMAGE", R.drawable.icon_off);
                                        Log.d("TimerActivity", "Modify Alarm[" + String.format("%d]=>", this.activity.selectedPosition) + map2.toString());
                                        this.activity.sendAlarm((Integer) map2.get("ID"), (Integer) map2.get("TYPE"), (Long) map2.get("ALARM"), (Long) map2.get("COLOUR"));
                                        break;
                                    }
                                    break;
                            }
                            this.activity.adapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case R.id.ib4:
                // A colour can be picked only from the selected row's own button and only for type
                // 5 alarms. The result comes back with request code 0.
                if (this.activity.selectedView != null && this.activity.selectedView.findViewById(R.id.ib4).equals(view) && this.activity.selectedPosition >= 0 && this.activity.selectedPosition < this.activity.alarmItems.size() && (Integer) ((Map) this.activity.alarmItems.get(this.activity.selectedPosition)).get("TYPE") == 5) {
                    this.activity.startActivityForResult(new Intent(this.activity, BriClrPickActivity.class).putExtra("EXTRA_DATA_TIMER_COLOUR", true).putParcelableArrayListExtra("PARCEL_BULB", (ArrayList) this.activity.bulbs), 0);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
