package com.cynero.inlit_w;

import android.content.Intent;

/**
 * Resends the activity state to all bulbs each tick, but only when stateBits differs from
 * lastSentBits, which holds the value last sent.
 */
class MainStateSyncTask implements Runnable {

    final MainActivity activity;
    private int interval;

    MainStateSyncTask(MainActivity activity) {
        this.activity = activity;
        this.interval = 100;
    }

    @Override
    public void run() {
        // Bit 41 (0x20000000000) is forced on before comparing, so every value sent has it set.
        activity.stateBits |= 0x20000000000L;

        // only write to the bulbs when the state differs from the one sent last
        if (activity.lastSentBits != (activity.stateBits)) {
            // bit 40 holds the power state; bit 44 is set when something other than power changed
            if (((activity.lastSentBits^(activity.stateBits))&0x10000000000L)==0x10000000000L) {
                // lastSentBits is copied before bit 44 is cleared, so if bit 44 was set the next tick
                // still sees a difference and sends again with bit 44 set.
                activity.lastSentBits = activity.stateBits;
                activity.stateBits &= ~0x100000000000L;
            } else {
                activity.stateBits |= 0x100000000000L;
                activity.lastSentBits = activity.stateBits;
            }

            Bulb.logData("MainActivity", activity.stateBits);

            // prepare intent
            Intent intent = new Intent();
            intent.setAction("ACTION_WRITE_DATA");
            intent.putExtra("EXTRA_DEVICE_IP_ADDR", activity.bulbIps.toArray(new String[activity.bulbIps.size()]));
            intent.putExtra("EXTRA_DATA_TYPEOF", "EXTRA_DATA_CLR_B");
            intent.putExtra("EXTRA_DATA_CLR_B", activity.stateBits);
            
            Intent serviceIntent = new Intent(activity, BulbIntentService.class);
            serviceIntent.putExtra("EXTRA_ORIGIN_INTENT", intent);
            
            activity.startService(serviceIntent);
        }

        // Reschedules itself every interval (100 ms) whether or not anything was sent.
        activity.handler.postDelayed(this, interval);
    }

}
