/*
 * Starts a WiFi scan and then reposts itself on the activity's handler every 10 seconds, so new
 * results keep arriving for RouterScanReceiver.
 */
package com.cynero.inlit_w;

import android.content.Context;
import android.net.wifi.WifiManager;

class RouterScanTask implements Runnable {
    final RouterListActivity activity;
    RouterScanTask(RouterListActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        WifiManager wifiManager =
                ( WifiManager ) activity.getSystemService(Context.WIFI_SERVICE);

        wifiManager.startScan();

        activity.handler.postDelayed(this, 10000);
    }
}
