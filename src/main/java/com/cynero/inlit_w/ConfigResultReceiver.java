/*
 * Finishes the new-bulb screen when an ACTION_CONFIG_DEV broadcast arrives. It restores the
 * confirm button, hides the progress bar and returns the received intent as RESULT_OK data.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.util.Log;
import android.view.View;

class ConfigResultReceiver extends BroadcastReceiver
{
    final BulbNewActivity activity;

    ConfigResultReceiver(final BulbNewActivity hostActivity)
    {
        super();
        activity = hostActivity;
    }

    @Override
    public void onReceive(final android.content.Context context, final Intent intent)
    {
        // Broadcasts with any other action are ignored.
        if(intent.getAction() == null)
            Log.w("NewDevActivity", "intent has no action, return now!");
        else if(intent.getAction().equals("ACTION_CONFIG_DEV"))
        {
            activity.findViewById(R.id.tb_confirm).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.pb_newdev_pb).setVisibility(View.GONE);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
