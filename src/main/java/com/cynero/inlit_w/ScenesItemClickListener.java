/*
 * Sends a tapped scene's stored colour value to the bulb. The long value under DATABASE_TAG_DATA
 * in the row's map is put into a write request. That request is wrapped as the EXTRA_ORIGIN_INTENT
 * extra of an intent that starts BulbIntentService. Nothing is sent while the activity has no
 * bulb.
 */
package com.cynero.inlit_w;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class ScenesItemClickListener implements AdapterView.OnItemClickListener {
    final ScenesActivity activity;

    ScenesItemClickListener(ScenesActivity scenesActivity) {
        this.activity = scenesActivity;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long j) {
        if (this.activity.bulb == null) {
            Log.w("ScenesActivity", "m_BBulb == null, abort proceding!");
            return;
        }
        // The row id parameter is overwritten with the scene's data value, which is what gets
        // sent.
        j = (Long) ((Map) this.activity.sceneItems.get(position)).get("DATABASE_TAG_DATA");
        Bulb.logData("ScenesActivity", j);
        Intent intent = new Intent();
        intent.setAction("ACTION_WRITE_DATA");
        intent.putExtra("EXTRA_DEVICE_IP_ADDR", this.activity.deviceIp);
        intent.putExtra("EXTRA_DATA_TYPEOF", "EXTRA_DATA_CLR_B");
        intent.putExtra("EXTRA_DATA_CLR_B", j);
        Intent serviceIntent = new Intent(this.activity, BulbIntentService.class);
        // The service receives the actual request nested inside its starting intent.
        serviceIntent.putExtra("EXTRA_ORIGIN_INTENT", intent);
        this.activity.startService(serviceIntent);
    }
}
