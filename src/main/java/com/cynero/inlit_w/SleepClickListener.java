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
            int i2 = 0;
            // The pressed button is matched to a timer label by its text, ignoring case. No match
            // leaves i2 at -1 and nothing is sent.
            while (i2 < this.activity.timerLabels.length) {
                if (this.activity.timerLabels[i2].equalsIgnoreCase(((Button) view).getText().toString())) {
                    break;
                }
                i2++;
            }
            if (i2 >= this.activity.timerLabels.length) {
                i2 = -1;
            }
            Log.d("BrightActivity", "Select index:" + i2);
            if (i2 >= 0 && i2 < this.activity.timerLabels.length) {
                Intent intent = new Intent();
                intent.setAction("ACTION_WRITE_DATA");
                intent.putExtra("EXTRA_DEVICE_IP_ADDR", this.activity.deviceIp);
                intent.putExtra("EXTRA_DATA_TYPEOF", "EXTRA_DATA_TIMER");
                // Fixed command bits with the 1-based selection in the second byte
                intent.putExtra("EXTRA_DATA_TIMER", (((long) (i2 + 1)) << 8) | 175921860444160L | 115L);
                Intent intent2 = new Intent(this.activity, BulbIntentService.class);
                intent2.putExtra("EXTRA_ORIGIN_INTENT", intent);
                this.activity.startService(intent2);
            }
        } else {
            Log.d("BrightActivity", "m_BBulb == null, abort!");
        }
    }
}
