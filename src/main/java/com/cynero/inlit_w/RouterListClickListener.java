/*
 * Handles the router list screen's buttons. The menu button cancels and closes the screen. The
 * search button shows the progress bar and asks WifiManager for a new scan, and RouterScanReceiver
 * handles the results broadcast by hiding the bar and refilling the list.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

class RouterListClickListener implements View.OnClickListener {
    final RouterListActivity activity;
    RouterListClickListener(RouterListActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        Log.i("RouterListActivity", "onClick >>>>>");

        switch (view.getId()) {
            case R.id.ib_menu:
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;

            case R.id.ib_search:
                ProgressBar bar = (ProgressBar) activity.findViewById(R.id.pb1);
                bar.setVisibility(View.VISIBLE);

                WifiManager wifiManager =
                        (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
                // startScan only starts the scan and results arrive later as a broadcast, so the
                // bar stays visible until then.
                wifiManager.startScan();
                break;

            default:
                break;
        }
    }
}
