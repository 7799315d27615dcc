package com.cynero.inlit_w;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;
import java.util.Map;

/**
 * Handles timer read replies. The top byte of the first word selects the kind: 4 off alarms, 5 on
 * alarms, 6 on-alarm colours. Each following word is one entry.
 */
class TimerReceiver extends BroadcastReceiver {
    final TimerActivity activity;

    TimerReceiver(TimerActivity timerActivity) {
        this.activity = timerActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TimerActivity", "m_Receiver.onReceive >>>>>>>>>>>>,");
        if ("ACTION_READ_DATA".equals(intent.getAction())) {
            long[] longArrayExtra = intent.getLongArrayExtra("EXTRA_DATA_TIMER");
            if (longArrayExtra != null) {
                // The header's low four bits index expectedCounts, and that entry must equal the
                // number of words after the header. Any mismatch drops the whole reply.
                if (TimerActivity.expectedCounts[(int) (longArrayExtra[0] & 15)] != longArrayExtra.length - 1) {
                    Log.w("TimerActivity", "corrupted receive data, skip!!");
                    Log.d("TimerActivity", "iCBS[(int) (lTmp[0] & 0x0FL)]=" + TimerActivity.expectedCounts[(int) (longArrayExtra[0] & 15)]);
                    Log.d("TimerActivity", "lTmp.length - 1=" + (longArrayExtra.length - 1));
                    for (int i = 0; i < longArrayExtra.length; i++) {
                        Log.d("TimerActivity", String.format("Flg:%x; Snd:%x; Min:%x; Hur:%x; Day:%x; Mon:%x; Year:%x", (280375465082880L & longArrayExtra[i]) >> 40, (280375465082880L & longArrayExtra[i]) >> 40, (1095216660480L & longArrayExtra[i]) >> 32, (4278190080L & longArrayExtra[i]) >> 24, (16711680 & longArrayExtra[i]) >> 16, (65280 & longArrayExtra[i]) >> 8, (255 & longArrayExtra[i]) >> 0));
                    }
                    return;
                }
                int i2;
                Log.d("TimerActivity", String.format("Data:%x", longArrayExtra[0]));
                switch ((int) (longArrayExtra[0] >> 56)) {
                    case 4:
                        // The slot mask starts as the complement of the header's low four bits;
                        // for example 0b0101 gives 0b1010.
                        this.activity.offSlotMask = (int) (~longArrayExtra[0] & 15);
                        for (i2 = 1; i2 < longArrayExtra.length; i2++) {
                            Log.d("TimerActivity", String.format("Data:%x", longArrayExtra[i2]));
                            // Each entry keeps only its low 48 bits. addAlarm runs before the mask
                            // bit is set, and both use nextOffSlot(), so swapping the two lines
                            // changes which slot gets marked.
                            this.activity.addAlarm(this.activity.nextOffSlot(), 4, longArrayExtra[i2] & 281474976710655L, 4278190080L);
                            this.activity.offSlotMask = (1 << this.activity.nextOffSlot()) | this.activity.offSlotMask;
                        }
                        this.activity.adapter.notifyDataSetChanged();
                        break;
                    case 5:
                        this.activity.onSlotMask = (int) (~longArrayExtra[0] & 15);
                        for (i2 = 1; i2 < longArrayExtra.length; i2++) {
                            Log.d("TimerActivity", String.format("Data:%x", longArrayExtra[i2]));
                            // On alarms take the bulb's current colour, cut to 48 bits, so
                            // activity.bulb must be set here.
                            this.activity.addAlarm(this.activity.nextOnSlot(), 5, longArrayExtra[i2] & 281474976710655L, this.activity.bulb.getColour() & 281474976710655L);
                            this.activity.onSlotMask = (1 << this.activity.nextOnSlot()) | this.activity.onSlotMask;
                        }
                        break;
                    case 6:
                        // Colour word i2 belongs to the type 5 alarm whose ID is i2 - 1; for
                        // example, the first word after the header updates ID 0.
                        for (i2 = 1; i2 < longArrayExtra.length; i2++) {
                            Log.d("TimerActivity", String.format("Data:%x", longArrayExtra[i2]));
                            // Only bits 32 and 33 (mask 0x300000000) are tested.
                            if ((12884901888L & longArrayExtra[i2]) == 0) {
                                longArrayExtra[i2] = (longArrayExtra[i2] & 4294967295L) | 4294967295L;
                            } else {
                                longArrayExtra[i2] = (longArrayExtra[i2] & 4294967295L) | 4278190080L;
                            }
                            for (Map map : (List<Map>) this.activity.alarmItems) {
                                if ((Integer) map.get("TYPE") == 5 && (Integer) map.get("ID") == i2 - 1) {
                                    map.put("COLOUR", longArrayExtra[i2]);
                                }
                            }
                        }
                        this.activity.adapter.notifyDataSetChanged();
                        LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(this.activity.localReceiver);
                        break;
                    // Any other kind is ignored.
                    default:
                        return;
                }
            }
        }
    }
}
