/*
 * Sends at most one queued timer command every 300 ms from the activity's pendingCommands. Each
 * run checks the head of the queue, sends it as a read request when its byte at bits 40..47 is 4,
 * 5 or 6, and as a write request otherwise. Either request goes to BulbIntentService wrapped in
 * EXTRA_ORIGIN_INTENT. The runnable re-posts itself on the activity's handler after every run,
 * whether or not anything was sent.
 */
package com.cynero.inlit_w;

import android.content.Intent;
import android.util.Log;

class TimerSendRunnable implements Runnable {
    final TimerActivity activity;

    TimerSendRunnable(TimerActivity timerActivity) {
        this.activity = timerActivity;
    }

    @Override
    public void run() {
        if (!(this.activity.pendingCommands == null || this.activity.pendingCommands.isEmpty() || this.activity.pendingCommands.peek() == null)) {
            // The head is peeked here and removed by poll() below, so the kind check and the sent
            // value come from the same command.
            long command = this.activity.pendingCommands.peek();
            Log.d("TimerActivity", String.format("Flg:%x; Snd:%x; Min:%x; Hur:%x; Day:%x; Mon:%x; Year:%x", (0xFF0000000000L & command) >> 40, (0xFF0000000000L & command) >> 40, (0xFF00000000L & command) >> 32, (0xFF000000L & command) >> 24, (0xFF0000 & command) >> 16, (0xFF00 & command) >> 8, (0xFF & command) >> 0));
            Intent intent = new Intent();
            // For example, 0x050000000000 has 5 in that byte and goes out as a read.
            if ((0xFF0000000000L & command) >> 40 == 4 || (0xFF0000000000L & command) >> 40 == 5 || (0xFF0000000000L & command) >> 40 == 6) {
                intent.setAction("ACTION_READ_DATA");
            } else {
                intent.setAction("ACTION_WRITE_DATA");
            }
            intent.putExtra("EXTRA_DEVICE_IP_ADDR", this.activity.deviceIp);
            intent.putExtra("EXTRA_DATA_TYPEOF", "EXTRA_DATA_TIMER");
            intent.putExtra("EXTRA_DATA_TIMER", this.activity.pendingCommands.poll().longValue());
            Intent serviceIntent = new Intent(this.activity, BulbIntentService.class);
            serviceIntent.putExtra("EXTRA_ORIGIN_INTENT", intent);
            this.activity.startService(serviceIntent);
        }
        // The delay spaces the commands out.
        this.activity.handler.postDelayed(this, 300);
    }
}
