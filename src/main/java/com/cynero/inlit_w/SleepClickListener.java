/*
 * Handles the sleep screen's buttons. The menu button goes back. Any other button is matched by
 * its text against the activity's timerLabels, and the label's position picks a timer value. That
 * value is sent as a write request through BulbIntentService. Nothing is sent when no bulb is
 * known or the text matches no label.
 */
package com.cynero.inlit_w;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

class SleepClickListener implements View.OnClickListener {
    final SleepActivity activity;

    SleepClickListener(SleepActivity sleepActivity) {
        this.activity = sleepActivity;
    }

    @Override
    public void onClick(View view) {
        Log.i("BrightActivity", "onClick >>>>>");
        if (R.id.ib_menu == view.getId()) {
            this.activity.onBackPressed();
        } else if (this.activity.bulb != null) {
            // A linear search in which the first label that matches wins, so duplicate labels
            // always resolve to the lower index.
            int selectedIndex = 0;
            // The pressed button is matched to a timer label by its text, ignoring case. No match
            // leaves selectedIndex at -1 and nothing is sent.
            while (selectedIndex < this.activity.timerLabels.length) {
                if (this.activity.timerLabels[selectedIndex].equalsIgnoreCase(((Button) view).getText().toString())) {
                    break;
                }
                selectedIndex++;
            }
            if (selectedIndex >= this.activity.timerLabels.length) {
                selectedIndex = -1;
            }
            Log.d("BrightActivity", "Select index:" + selectedIndex);
            // This check passes only for a real match, because a missed search was set to -1
            // above.
            if (selectedIndex >= 0 && selectedIndex < this.activity.timerLabels.length) {
                Intent intent = new Intent();
                intent.setAction("ACTION_WRITE_DATA");
                intent.putExtra("EXTRA_DEVICE_IP_ADDR", this.activity.deviceIp);
                // For the first label (index 0) the value below is 0xA00000000173, and for the
                // third (index 2) it is 0xA00000000373.
                intent.putExtra("EXTRA_DATA_TYPEOF", "EXTRA_DATA_TIMER");
                // Fixed command bits with the 1-based selection in the second byte
                intent.putExtra("EXTRA_DATA_TIMER", (((long) (selectedIndex + 1)) << 8) | 0xA00000000000L | 0x73L);
                Intent serviceIntent = new Intent(this.activity, BulbIntentService.class);
                serviceIntent.putExtra("EXTRA_ORIGIN_INTENT", intent);
                this.activity.startService(serviceIntent);
            }
        } else {
            // The back button still works without a bulb, because it is checked first.
            Log.d("BrightActivity", "m_BBulb == null, abort!");
        }
    }
}
