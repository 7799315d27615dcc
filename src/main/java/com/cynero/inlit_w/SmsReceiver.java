/*
 * On any broadcast, sets the timing for SmsUpdateTask from the two chosen settings and restarts
 * the task. The delay between runs is half the first chosen value, and the countdown is the sum of
 * both values, so chosen values 10 and 4 give a period of 5 and remaining 14.
 */
package com.cynero.inlit_w;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class SmsReceiver extends BroadcastReceiver {
    final SMSActivity activity;
    SmsReceiver(SMSActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("SMSActivity", "m_Receiver.onReceive >>>>>");

        // Integer division: an odd value such as 7 gives a period of 3, in milliseconds as
        // postDelayed takes it.
        activity.period = activity.itemValues[0][activity.selectedItems[0]] / 2;

        activity.remaining = activity.itemValues[0][activity.selectedItems[0]];
        activity.remaining += activity.itemValues[1][activity.selectedItems[1]];

        // Each broadcast restarts the task, dropping a run already scheduled.
        activity.handler.removeCallbacks(activity.updateTask);
        activity.handler.post(activity.updateTask);
    }
}
