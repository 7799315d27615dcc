/*
 * Drives a blinking sequence on the bulbs once SmsReceiver starts it. On each run while enabled is
 * true, it sets bit 44 of activity.data, flips bit 40, and sends the word to every bulb in bulbIps
 * through BulbIntentService. It then reposts itself after period for as long as the remaining
 * count allows.
 */
package com.cynero.inlit_w;

import android.content.Intent;
import android.util.Log;

class SmsUpdateTask implements Runnable {
    final SMSActivity activity;
    SmsUpdateTask(SMSActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        Log.d("SMSActivity", "mRunnable.run >>>>>");

        if (activity.enabled) {
            // remaining is 0 on the next-to-last run; data is reloaded from baseData there, before
            // the toggle below.
            if (activity.remaining == 0) {
                activity.data = activity.baseData;
            }

            /*1111,1111,1111,1111,1111,1111,1111,1111,1111,1111,1111,1111,1111,1111,1111,1111*/
            /*in which,
            *flg in [47,40]
            *mode in [39,32]
            *whi in [31,24]
            *red in [23,16]
            *gre in [15,8]
            *blu in [7,0]
            */
            activity.data |= (0x1L << 44);
            // data keeps its value between runs, so successive sends differ only in bit 40 apart
            // from the first setting of bit 44.
            activity.data ^= (0x1L << 40);

            Log.d("SMSActivity",
                    String.format("Flg:%x; Mod:%x; Whi:%x; Red:%x; Gre:%x; Blu:%x",
                            activity.data & (0xffL << 40),
                            activity.data & (0xffL << 32),
                            activity.data & (0xffL << 24),
                            activity.data & (0xffL << 16),
                            activity.data & (0xffL << 8),
                            activity.data & 0xffL));

            Intent intent = new Intent();
            intent.setAction("ACTION_WRITE_DATA");
            intent.putExtra("EXTRA_DEVICE_IP_ADDR", activity.bulbIps);
            intent.putExtra("EXTRA_DATA_TYPEOF", "EXTRA_DATA_CLR_B");
            intent.putExtra("EXTRA_DATA_CLR_B", activity.data);

            Intent serviceIntent = new Intent(activity, BulbIntentService.class);
            serviceIntent.putExtra("EXTRA_ORIGIN_INTENT", intent);
            activity.startService(serviceIntent);
        }

        // The test uses the value before the decrement, so starting from remaining 3 the task runs
        // five times. The fourth run sees 0 and reloads baseData, and the fifth sees -1 and does
        // not repost, leaving remaining at -2.
        if (activity.remaining-- >= 0) {
            activity.handler.postDelayed(this, activity.period);
        }
    }
}
