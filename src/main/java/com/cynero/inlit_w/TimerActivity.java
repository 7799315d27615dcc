/*
 * Edits up to four off alarms and four on alarms stored in the first bulb. onResume clears the
 * rows and queues three read words. sendRunnable drains pendingCommands through the handler.
 * localReceiver is registered for ACTION_READ_DATA only while the screen is in front. Edits queue
 * write or delete words through sendAlarm and sendAlarmDelete, and refreshSlots rebuilds the slot
 * masks from the rows. The wheels, listeners and receiver are all built with this activity and
 * work on these shared fields.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * The bulb's alarms: four off slots (type 4) and four on slots (type 5, each with a colour). They
 * are read from the first bulb when the screen is shown and every change is sent back to it.
 */
public class TimerActivity extends Activity {
    // Wheel values, sorted ascending: TimerItemLongClickListener binary-searches them.
    static Integer[] secondValues = new Integer[60];
    static Integer[] minuteValues = new Integer[60];
    static Integer[] hourValues = new Integer[24];
    // Number of entries after a read reply's header, by the header's low four bits (the slots in
    // use): the number of bits set.
    static int[] expectedCounts = new int[]{0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4};

    static {
        for (int i = 0; i < 60; i++) {
            secondValues[i] = i;
            minuteValues[i] = i;
        }
        for (int i = 0; i < 24; i++) {
            hourValues[i] = i;
        }
    }

    List bulbs = null;
    Bulb bulb = null;
    String[] deviceIp = null;
    Calendar calendar = null;
    int second;
    int minute;
    int hour;
    int day;
    int month;
    int year;
    long alarmData;
    /**
     * Row maps keyed ID, TYPE, ALARM, COLOUR, FGIMAGE, SECOND, MINUTE, HOUR and TIME, filled by
     * updateAlarm; the adapter shows this same list.
     */
    List alarmItems = null;
    MapListAdapter adapter = null;
    View selectedView = null;
    /**
     * -1 means no row is selected. onResume resets it, and onActivityResult checks it is a valid
     * index before using it.
     */
    int selectedPosition = -1;
    // A set bit is a slot in use, slot N at bit N.
    int offSlotMask;
    int onSlotMask;
    // Command words, sent one per tick by TimerSendRunnable.
    Queue<Long> pendingCommands = null;
    /**
     * Created in onCreate. sendRunnable is posted on it in onResume and removed in onPause.
     */
    Handler handler = null;
    TimerReceiver localReceiver = new TimerReceiver(this);
    WheelView secondWheel = null;
    WheelView minuteWheel = null;
    WheelView hourWheel = null;

    private final View.OnClickListener clickListener = new TimerClickListener(this);
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new TimerItemLongClickListener(this);
    private final OnWheelScrollListener wheelScrollListener = new TimerWheelScrollListener(this);
    private final Runnable sendRunnable = new TimerSendRunnable(this);

    // Sets the visibility of the child views with the given ids.
    final void setChildVisibility(View parent, int[] ids, int visibility) {
        if (parent == null || ids == null) return;
        for (int i = 0; i < ids.length; i++) {
            View child = parent.findViewById(ids[i]);
            if (child != null) {
                child.setVisibility(visibility);
            }
        }
    }

    /**
     * Rebuilds offSlotMask and onSlotMask from the rows.
     */
    void refreshSlots() {
        // Both masks are cleared first, so a removed row frees its slot. Any row whose TYPE is not
        // 4 counts as an on slot. Example: off rows with ID 0 and ID 2 give offSlotMask 0b0101 =
        // 5.
        offSlotMask = 0;
        onSlotMask = 0;
        for (Object obj : alarmItems) {
            Map map = (Map) obj;
            // ID is used as a bit index, so IDs outside 0..3 set bits that nextOffSlot and
            // nextOnSlot never look at.
            int id = (Integer) map.get("ID");
            if ((Integer) map.get("TYPE") == 4) {
                offSlotMask |= 1 << id;
            } else {
                onSlotMask |= 1 << id;
            }
        }
    }

    // Lowest free off slot, or -1 when all four are in use.
    int nextOffSlot() {
        for (int i = 0; i < 4; i++) {
            // Example: offSlotMask 0b0101 has bit 1 as its first clear bit, so slot 1 is returned;
            // 0b1111 returns -1.
            if ((offSlotMask & (1 << i)) == 0) return i;
        }
        return -1;
    }

    // Lowest free on slot, or -1 when all four are in use.
    int nextOnSlot() {
        for (int i = 0; i < 4; i++) {
            if ((onSlotMask & (1 << i)) == 0) return i;
        }
        return -1;
    }

    void addAlarm(int id, int type, long alarm, long colour) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The row is filled before it is added, so the list never holds a half-filled row.
        // addAlarm neither redraws the list nor updates the masks.
        updateAlarm(map, id, type, alarm, colour);
        alarmItems.add(map);
        Log.d("TimerActivity", "Add Alarm=>" + map.toString());
    }

    /**
     * Fills a row: alarm holds BCD seconds at bits 40..47, minutes 32..39, hours 24..31, day
     * 16..23, month 8..15, year 0..7.
     */
    void updateAlarm(Map map, int id, int type, long alarm, long colour) {
        // Only seconds, minutes and hours are decoded for display; day, month and year stay inside
        // ALARM. Example: BCD bytes 0x30, 0x15 and 0x07 at bits 40..47, 32..39 and 24..31 show as
        // 07:15:30.
        int s = Bulb.decodeBcd((int) ((alarm >> 40) & 0xFF));
        int m = Bulb.decodeBcd((int) ((alarm >> 32) & 0xFF));
        int h = Bulb.decodeBcd((int) ((alarm >> 24) & 0xFF));
        map.put("ID", id);
        map.put("TYPE", type);
        map.put("ALARM", alarm);
        map.put("COLOUR", colour);
        map.put("FGIMAGE", type == 5 ? R.drawable.icon_on : R.drawable.icon_off);
        map.put("SECOND", s);
        map.put("MINUTE", m);
        map.put("HOUR", h);
        // Each part is padded to two digits, so 7, 5 and 9 show as 07:05:09.
        map.put("TIME", String.format("%02d:%02d:%02d", h, m, s));
    }

    void removeAlarm(int id, int type) {
        // Walks with the iterator so rows can be removed along the way. Every row matching both id
        // and type is removed; if none match, nothing happens.
        for (Iterator iter = alarmItems.iterator(); iter.hasNext(); ) {
            Map map = (Map) iter.next();
            // The (Integer) casts are unboxed, so == compares int values, not Integer objects.
            if ((Integer) map.get("ID") == id && (Integer) map.get("TYPE") == type) {
                iter.remove();
                Log.d("TimerActivity", "Remove Alarm=>" + map.toString());
            }
        }
    }

    /*
     * Write and delete words (control byte at bits 40..47, none of the read bytes 4, 5, 6, so
     * TimerSendRunnable sends them as writes), with slot = (type << 4) | id at bits 32..39:
     *   0x07: alarm bits 0..31 at bits 0..31 (hour 24..31, day 16..23, month 8..15, year 0..7)
     *   0x09: alarm bits 32..47 at bits 0..15 (minute 0..7, second 8..15)
     *   0x0A: colour at bits 0..31
     *   0x0B: delete the slot (bits 0..31 zero)
     */
    void sendAlarm(int id, int type, long alarm, long colour) {
        // Example: on slot 2 gives slot = (5 << 4) | 2 = 0x52, which lands at bits 32..39 of all
        // three words.
        long slot = (((long) type) << 4) | id;
        // The three words are queued in this order; nothing is sent until sendRunnable takes them
        // off the queue.
        pendingCommands.add((0x07L << 40) | (slot << 32) | (alarm & 0xFFFFFFFFL));
        pendingCommands.add((0x09L << 40) | (slot << 32) | ((alarm >> 32) & 0xFFFFL));
        pendingCommands.add((0x0AL << 40) | (slot << 32) | (colour & 0xFFFFFFFFL));
    }

    void sendAlarmDelete(int id, int type) {
        long slot = (((long) type) << 4) | id;
        // Example: deleting off slot 1 queues (0x0B << 40) | (0x41 << 32) = 0x0B4100000000.
        pendingCommands.add((0x0BL << 40) | (slot << 32));
    }

    /**
     * Request 0 comes back from BriClrPickActivity in timer mode with the picked data in
     * "COLOUR"; its low 32 bits become the selected on alarm's colour.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            // Only a selected row that is still in range is changed; with no row selected, the
            // picked colour is dropped.
            if (selectedPosition >= 0 && selectedPosition < alarmItems.size()) {
                Map map = (Map) alarmItems.get(selectedPosition);
                // Off rows carry no colour, so a colour picked while an off row is selected is
                // ignored.
                if ((Integer) map.get("TYPE") == 5) {
                    long colour = data.getLongExtra("COLOUR", 0L) & 0xFFFFFFFFL;
                    map.put("COLOUR", colour);
                    Log.d("TimerActivity", "Colour Alarm=>" + map.toString());
                    // All three words are queued again, not just the colour word, using the row's
                    // stored ALARM.
                    sendAlarm((Integer) map.get("ID"), 5, (Long) map.get("ALARM"), colour);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        Log.d("TimerActivity", "onCreate >>>>>");

        bulbs = getIntent().getParcelableArrayListExtra("PARCEL_BULB");
        // Without bulbs, bulb and deviceIp stay null, but the screen is still built.
        if (bulbs != null && !bulbs.isEmpty()) {
            bulb = (Bulb) bulbs.get(0);
            deviceIp = new String[bulbs.size()];
            for (int i = 0; i < bulbs.size(); i++) {
                deviceIp[i] = ((Bulb) bulbs.get(i)).swId;
            }
        } else {
            Log.w("TimerActivity", "m_BBulb == null");
        }

        calendar = Calendar.getInstance();
        handler = new Handler();
        // Both pendingCommands and alarmItems must exist before onResume, which queues into one
        // and clears the other.
        pendingCommands = new LinkedList<Long>();
        alarmItems = new ArrayList();

        ImageButton btn = (ImageButton) findViewById(R.id.ib_menu);
        btn.setOnClickListener(clickListener);
        btn = (ImageButton) findViewById(R.id.ib_add);
        btn.setOnClickListener(clickListener);

        // tv1 shows TIME; ib4 is painted with COLOUR (flag 8); ib5 shows FGIMAGE (flag 4); all
        // three buttons send clicks to clickListener (flag 1).
        adapter = new MapListAdapter(this, alarmItems, R.layout.timer_list_item,
                new Object[]{"TIME",
                        new Object[]{9, 0, "COLOUR", 0, 0, clickListener},
                        new Object[]{5, 0, 0, "FGIMAGE", 0, clickListener},
                        new Object[]{1, 0, 0, 0, 0, clickListener}},
                new int[]{R.id.tv1, R.id.ib4, R.id.ib5, R.id.ib1});
        ListView listView = (ListView) findViewById(R.id.lv_timer);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(itemLongClickListener);

        hourWheel = (WheelView) findViewById(R.id.wv_hour);
        // The wheels take their values from the static arrays, where each index equals its value.
        hourWheel.setValues(hourValues);
        hourWheel.addScrollingListener(wheelScrollListener);
        minuteWheel = (WheelView) findViewById(R.id.wv_minute);
        minuteWheel.setValues(minuteValues);
        minuteWheel.addScrollingListener(wheelScrollListener);
        secondWheel = (WheelView) findViewById(R.id.wv_second);
        secondWheel.setValues(secondValues);
        secondWheel.addScrollingListener(wheelScrollListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("TimerActivity", "onPause >>>>>");
        // Stops sending while the screen is hidden. Words still queued stay in pendingCommands and
        // go out after the next onResume.
        handler.removeCallbacks(sendRunnable);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    }

    /**
     * The rows are read again from the bulb each time the screen is shown: off alarms (4), on
     * alarms (5), then the on alarms' colours (6), queued after any write still pending.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TimerActivity", "onResume >>>>>");
        // Rows and the selection are dropped before the reads, so the list is empty until rows are
        // added again.
        alarmItems.clear();
        selectedView = null;
        selectedPosition = -1;
        adapter.notifyDataSetChanged();
        // Read words carry only the control byte 4, 5 or 6 at bits 40..47; for example, 4L << 40
        // is 0x040000000000.
        pendingCommands.add(4L << 40);
        pendingCommands.add(5L << 40);
        pendingCommands.add(6L << 40);
        // The receiver is registered before sendRunnable is posted, so it is listening before the
        // first read goes out.
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, new IntentFilter("ACTION_READ_DATA"));
        handler.post(sendRunnable);
    }
}
