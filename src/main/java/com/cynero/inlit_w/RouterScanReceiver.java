/*
 * Reacts to the system broadcast that WiFi scan results are ready. It hides the progress bar,
 * replaces the contents of the activity's routers list with getRouters(), and has the adapter
 * redraw; other actions are ignored.
 */
package com.cynero.inlit_w;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

class RouterScanReceiver extends BroadcastReceiver {
    final RouterListActivity activity;
    RouterScanReceiver(RouterListActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {

            Log.d("RouterListActivity",
                    "WifiManager.SCAN_RESULTS_AVAILABLE_ACTION >>>>>");

            ProgressBar bar = (ProgressBar) activity.findViewById(R.id.pb1);
            bar.setVisibility(View.INVISIBLE);

            // The list is cleared and refilled in place instead of being replaced, so anything
            // holding this same list object sees the new rows.
            activity.routers.clear();
            activity.routers.addAll(activity.getRouters());
            activity.adapter.notifyDataSetChanged();
        }
    }
}
