/*
 * Drives the new-bulb screen's buttons. Confirm saves the entered SSID and password to preferences
 * and asks BulbIntentService to configure a device with them. Cancel asks the service to abort and
 * closes the screen. Confirm does not finish the activity; it swaps the button for a progress bar
 * and leaves finishing to ConfigResultReceiver when the ACTION_CONFIG_DEV reply arrives.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

class NewDevClickListener implements View.OnClickListener
{
    final BulbNewActivity activity;

    NewDevClickListener(final BulbNewActivity hostActivity)
    {
        activity = hostActivity;
    }

    @Override
    public void onClick(View v)
    {
        Log.i("NewDevActivity", "onClick >>>>>");
        switch(v.getId())
        {
            case R.id.tb_confirm:
            {
                // Hiding confirm blocks a second request while one is pending.
                // ConfigResultReceiver shows it again.
                activity.findViewById(R.id.tb_confirm).setVisibility(View.GONE);
                activity.findViewById(R.id.pb_newdev_pb).setVisibility(View.VISIBLE);
                String strSsid = ((EditText)activity.findViewById(R.id.et_ssid)).getText().toString();
                String strPswd = ((EditText)activity.findViewById(R.id.et_pswd)).getText().toString();

                //Remember the SSID and Password
                SharedPreferences.Editor editor = activity.prefs.edit();
                editor.putString("PREF_ENTRY_PREF_SSID", strSsid);
                editor.putString("PREF_ENTRY_PREF_PASS", strPswd);
                // commit() writes synchronously, so the values are stored before the service is
                // started.
                editor.commit();

                Intent cmdIntent = new Intent();
                cmdIntent.setAction("ACTION_CONFIG_DEV");
                cmdIntent.putExtra("EXTRA_ROUTER_SSID", strSsid);
                cmdIntent.putExtra("EXTRA_ROUTER_PSWD", strPswd);

                //create service intent
                Intent sendIntent = new Intent(activity, BulbIntentService.class);
                // The real command travels as a nested intent under EXTRA_ORIGIN_INTENT, the same
                // wrapping the other screens use for this service.
                sendIntent.putExtra("EXTRA_ORIGIN_INTENT", cmdIntent);

                //start config operation
                activity.startService(sendIntent);
                break;
            }
            case R.id.tb_cancel:
            {
                Intent cmdIntent = new Intent();
                cmdIntent.setAction("ACTION_ABORT_OPT");
                //create service intent
                Intent sendIntent = new Intent(activity, BulbIntentService.class);
                sendIntent.putExtra("EXTRA_ORIGIN_INTENT", cmdIntent);

                activity.startService(sendIntent);
                // The abort request goes out before the activity reports RESULT_CANCELED and
                // closes.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            }
            default:
            {
                break;
            }
        }
    }
}
