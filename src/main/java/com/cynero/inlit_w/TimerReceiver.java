/*
 * Handles ACTION_READ_DATA broadcasts that carry the bulb's timer reply as a long array. reply[0]
 * is a header: its low 4 bits pick the expected entry count, and its top byte picks the reply
 * kind. Kind 4 lists off alarms and kind 5 lists on alarms; each becomes a local alarm in the next
 * slot while a slot mask is updated. Kind 6 carries colour words for on alarms; after applying
 * them, the receiver unregisters the activity's localReceiver.
 */
package com.cynero.inlit_w;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;
import java.util.Map;

class TimerReceiver extends BroadcastReceiver {
    final TimerActivity activity;

    TimerReceiver(TimerActivity timerActivity) {
        this.activity = timerActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TimerActivity", "m_Receiver.onReceive >>>>>>>>>>>>,");
        if ("ACTION_READ_DATA".equals(intent.getAction())) {
            long[] reply = intent.getLongArrayExtra("EXTRA_DATA_TIMER");
            if (reply != null) {
                // The low 4 bits can be 0 to 15 and index expectedCounts. For example, if
                // expectedCounts[3] is 2, a header ending in 3 needs exactly 3 longs in all.
                if (TimerActivity.expectedCounts[(int) (reply[0] & 15)] != reply.length - 1) {
                    Log.w("TimerActivity", "corrupted receive data, skip!!");
                    Log.d("TimerActivity", "iCBS[(int) (lTmp[0] & 0x0FL)]=" + TimerActivity.expectedCounts[(int) (reply[0] & 15)]);
                    Log.d("TimerActivity", "lTmp.length - 1=" + (reply.length - 1));
                    for (int i = 0; i < reply.length; i++) {
                        // This only logs the rejected array; nothing in the activity changes.
                        Log.d("TimerActivity", String.format("Flg:%x; Snd:%x; Min:%x; Hur:%x; Day:%x; Mon:%x; Year:%x", (0xFF0000000000L & reply[i]) >> 40, (0xFF0000000000L & reply[i]) >> 40, (0xFF00000000L & reply[i]) >> 32, (0xFF000000L & reply[i]) >> 24, (0xFF0000 & reply[i]) >> 16, (0xFF00 & reply[i]) >> 8, (0xFF & reply[i]) >> 0));
                    }
                    return;
                }
                Log.d("TimerActivity", String.format("Data:%x", reply[0]));
                // The shift keeps the top byte of the header as the kind. A header whose top bit
                // is set shifts to a negative number and falls to default.
                switch ((int) (reply[0] >> 56)) {
                    case 4:
                        // The mask is the header's low 4 bits inverted; for example, a header
                        // ending in 0b1010 gives 0b0101.
                        this.activity.offSlotMask = (int) (~reply[0] & 15);
                        for (int i = 1; i < reply.length; i++) {
                            Log.d("TimerActivity", String.format("Data:%x", reply[i]));
                            // Each entry keeps only its low 48 bits. addAlarm runs before the mask
                            // bit is set, and both use nextOffSlot(), so swapping the two lines
                            // changes which slot the alarm is given.
                            this.activity.addAlarm(this.activity.nextOffSlot(), 4, reply[i] & 0xFFFFFFFFFFFFL, 0xFF000000L);
                            this.activity.offSlotMask |= 1 << this.activity.nextOffSlot();
                        }
                        this.activity.adapter.notifyDataSetChanged();
                        break;
                    case 5:
                        // A later kind 6 reply overwrites the COLOUR of these entries.
                        this.activity.onSlotMask = (int) (~reply[0] & 15);
                        for (int i = 1; i < reply.length; i++) {
                            Log.d("TimerActivity", String.format("Data:%x", reply[i]));
                            this.activity.addAlarm(this.activity.nextOnSlot(), 5, reply[i] & 0xFFFFFFFFFFFFL, this.activity.bulb.getColour() & 0xFFFFFFFFFFFFL);
                            this.activity.onSlotMask |= 1 << this.activity.nextOnSlot();
                        }
                        break;
                    case 6:
                        // Colour word i belongs to the type 5 alarm whose ID is i - 1; for
                        // example, the first word after the header updates ID 0.
                        for (int i = 1; i < reply.length; i++) {
                            Log.d("TimerActivity", String.format("Data:%x", reply[i]));
                            // Bits 32 and 33 choose the form. For example, 0x000123456 becomes
                            // 0xFFFFFFFF, and 0x100123456 becomes 0xFF123456.
                            if ((0x300000000L & reply[i]) == 0) {
                                reply[i] = (reply[i] & 0xFFFFFFFFL) | 0xFFFFFFFFL;
                            } else {
                                reply[i] = (reply[i] & 0xFFFFFFFFL) | 0xFF000000L;
                            }
                            // Every on alarm with the matching ID is updated. A word with no
                            // matching alarm is dropped.
                            for (Map map : (List<Map>) this.activity.alarmItems) {
                                if ((Integer) map.get("TYPE") == 5 && (Integer) map.get("ID") == i - 1) {
                                    map.put("COLOUR", reply[i]);
                                }
                            }
                        }
                        this.activity.adapter.notifyDataSetChanged();
                        // Unregistering here means no further replies reach localReceiver after
                        // the colour reply.
                        LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(this.activity.localReceiver);
                        break;
                    default:
                        return;
                }
            }
        }
    }
}
