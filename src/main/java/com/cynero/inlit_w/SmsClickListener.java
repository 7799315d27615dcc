/*
 * Handles the SMS screen's buttons. The menu button acts like Back. The on/off button flips
 * activity.enabled and shows the matching icon, and SmsUpdateTask sends bulb data only while
 * enabled is true, though its countdown continues either way.
 */
package com.cynero.inlit_w;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

class SmsClickListener implements View.OnClickListener {
    final SMSActivity activity;
    SmsClickListener(SMSActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        Log.d("SMSActivity", "onClick >>>>>");

        switch(view.getId()) {
            case R.id.ib_menu:
                activity.onBackPressed();
                break;

            case R.id.ib_onoff:
                if(activity.enabled) {
                    ((ImageButton)view).setImageResource(R.drawable.icon_off);

                    activity.enabled = false;
                } else {
                    ((ImageButton)view).setImageResource(R.drawable.icon_on);

                    activity.enabled = true;
                }
                break;

            default:
                break;
        }
    }
}
