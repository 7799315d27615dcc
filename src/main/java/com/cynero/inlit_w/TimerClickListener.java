/*
 * Handles the timer screen's buttons: back, adding an alarm, deleting the selected alarm,
 * switching the selected alarm between the off (type 4) and on (type 5) kinds, and opening the
 * colour picker for a selected on alarm. Every change goes two ways: addAlarm or removeAlarm
 * changes the activity's alarmItems, and sendAlarm or sendAlarmDelete sends the matching command
 * to the bulb. The adapter is then notified. The selected row comes from selectedView and
 * selectedPosition, which the long-click listener sets. Before nextOffSlot and nextOnSlot are
 * read, refreshSlots is called each time, and -1 from either means no slot of that kind is free.
 */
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
        int offSlot;
        int onSlot;
        switch (view.getId()) {
            case R.id.ib_menu:
                this.activity.onBackPressed();
                return;
            case R.id.ib_add:
                // The wheel positions are stored as the time values unchanged.
                this.activity.second = this.activity.secondWheel.getCurrentItem();
                this.activity.minute = this.activity.minuteWheel.getCurrentItem();
                this.activity.hour = this.activity.hourWheel.getCurrentItem();
                // The date is today's from the activity's calendar. For March 2025 it gives month
                // 3 (MONTH is 0-based) and year 25.
                this.activity.day = this.activity.calendar.get(Calendar.DAY_OF_MONTH);
                this.activity.month = this.activity.calendar.get(Calendar.MONTH) + 1;
                this.activity.year = this.activity.calendar.get(Calendar.YEAR) - 2000;
                this.activity.refreshSlots();
                offSlot = this.activity.nextOffSlot();
                onSlot = this.activity.nextOnSlot();
                // If both kinds of slot are full, the button does nothing.
                if (offSlot != -1 || onSlot != -1) {
                    // Each field is passed through Bulb.encodeBcd and shifted into place: second
                    // at bit 40, minute at 32, hour at 24, day at 16, month at 8 and year at 0.
                    this.activity.alarmData = (((((long) Bulb.encodeBcd(this.activity.second)) << 40) | (((long) Bulb.encodeBcd(this.activity.minute)) << 32)) | (((long) Bulb.encodeBcd(this.activity.hour)) << 24) | (((long) Bulb.encodeBcd(this.activity.day)) << 16) | (((long) Bulb.encodeBcd(this.activity.month)) << 8)) | ((long) Bulb.encodeBcd(this.activity.year));
                    // Without an item list, alarmData is still updated but no alarm is added or
                    // sent.
                    if (this.activity.alarmItems != null) {
                        // An off slot is preferred; a new alarm becomes type 5 only when no off
                        // slot is free. Off alarms always carry 0xFF000000L as colour. On alarms
                        // take the bulb colour, or 0xFFFFFFFFL when no bulb is known.
                        if (offSlot != -1) {
                            // The same slot, type, data and colour go to the local list and to the
                            // bulb, so the two stay in step.
                            this.activity.addAlarm(offSlot, 4, this.activity.alarmData, 0xFF000000L);
                            this.activity.sendAlarm(offSlot, 4, this.activity.alarmData, 0xFF000000L);
                        } else {
                            this.activity.addAlarm(onSlot, 5, this.activity.alarmData, this.activity.bulb == null ? 0xFFFFFFFFL : this.activity.bulb.getColour());
                            this.activity.sendAlarm(onSlot, 5, this.activity.alarmData, this.activity.bulb == null ? 0xFFFFFFFFL : this.activity.bulb.getColour());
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
                        Map map = (Map) this.activity.alarmItems.get(this.activity.selectedPosition);
                        // The ID and TYPE stored in the row's map identify the slot to remove
                        // locally and on the bulb.
                        this.activity.removeAlarm((Integer) map.get("ID"), (Integer) map.get("TYPE"));
                        this.activity.sendAlarmDelete((Integer) map.get("ID"), (Integer) map.get("TYPE"));
                    }
                    this.activity.adapter.notifyDataSetChanged();
                }
                // The selection is cleared on every press, even when nothing was removed.
                this.activity.selectedView = null;
                this.activity.selectedPosition = -1;
                return;
            case R.id.ib5:
                // Only the ib5 button inside the selected row counts. Presses on the same button
                // in other rows are ignored.
                if (this.activity.selectedView != null && this.activity.selectedView.findViewById(R.id.ib5).equals(view)) {
                    if (this.activity.selectedPosition >= 0 && this.activity.selectedPosition < this.activity.alarmItems.size()) {
                        Map map = (Map) this.activity.alarmItems.get(this.activity.selectedPosition);
                        this.activity.refreshSlots();
                        offSlot = this.activity.nextOffSlot();
                        onSlot = this.activity.nextOnSlot();
                        // For example, a type 4 alarm when onSlot is 2: the old slot is deleted on
                        // the bulb, the map becomes ID 2 and TYPE 5, and it is resent with its
                        // ALARM and COLOUR unchanged.
                        if (offSlot != -1 || onSlot != -1) {
                            // Switch the alarm between the off (4) and on (5) kinds
                            switch ((Integer) map.get("TYPE")) {
                                case 4:
                                    if (onSlot != -1) {
                                        // The delete has to go out before ID and TYPE are
                                        // overwritten, because it uses the old values. The map in
                                        // alarmItems is edited in place.
                                        this.activity.sendAlarmDelete((Integer) map.get("ID"), (Integer) map.get("TYPE"));
                                        map.put("ID", onSlot);
                                        map.put("TYPE", 5);
                                        map.put("FGIMAGE", R.drawable.icon_on);
                                        Log.d("TimerActivity", "Modify Alarm[" + String.format("%d]=>", this.activity.selectedPosition) + map.toString());
                                        this.activity.sendAlarm((Integer) map.get("ID"), (Integer) map.get("TYPE"), (Long) map.get("ALARM"), (Long) map.get("COLOUR"));
                                        break;
                                    }
                                    // With no free slot of the other kind the alarm is left
                                    // unchanged, though the adapter is still notified below.
                                    break;
                                case 5:
                                    if (offSlot != -1) {
                                        this.activity.sendAlarmDelete((Integer) map.get("ID"), (Integer) map.get("TYPE"));
                                        map.put("ID", offSlot);
                                        map.put("TYPE", 4);
                                        map.put("FGIMAGE", R.drawable.icon_off);
                                        Log.d("TimerActivity", "Modify Alarm[" + String.format("%d]=>", this.activity.selectedPosition) + map.toString());
                                        this.activity.sendAlarm((Integer) map.get("ID"), (Integer) map.get("TYPE"), (Long) map.get("ALARM"), (Long) map.get("COLOUR"));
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
                // Only a selected on alarm (TYPE 5) opens the picker, and only from the ib4 inside
                // the selected row.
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
