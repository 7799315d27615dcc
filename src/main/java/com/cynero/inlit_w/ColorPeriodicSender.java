package com.cynero.inlit_w;

import android.content.Intent;
import android.util.Log;

class ColorPeriodicSender implements Runnable {
	private int intervalMs;
	final CustomClrActivity activity;

	ColorPeriodicSender(CustomClrActivity activity) {
		this.activity = activity;
		// The colour data is polled every 200 ms.
		intervalMs = 200;
	}
	
	@Override
	public void run() {
		// A write goes out only when the colour data changed since the last send. Blue is bits 0-7 and
		// red bits 16-23, so red 0x80 alone gives 0x800000.
		if (activity.lastSentData != activity.colourData) {
			activity.lastSentData = activity.colourData;
			Log.d("CustomClrActivity", String.format("Flg:%x; Mod:%x; Whi:%x; Red:%x; Gre:%x; Blu:%x",
					activity.colourData & 0xFF0000000000L, activity.colourData & 0xFF00000000L,
					activity.colourData & 0xFF000000L, activity.colourData & 0xFF0000L,
					activity.colourData & 0xFF00L, activity.colourData & 0xFFL));
			Intent sendWriteIntent = new Intent();
			sendWriteIntent.setAction("ACTION_WRITE_DATA");
			sendWriteIntent.putExtra("EXTRA_DEVICE_IP_ADDR", activity.bulbIps);
			sendWriteIntent.putExtra("EXTRA_DATA_TYPEOF", "EXTRA_DATA_CLR_B");
			sendWriteIntent.putExtra("EXTRA_DATA_CLR_B", activity.colourData);

			Intent intent = new Intent(activity, BulbIntentService.class);
			intent.putExtra("EXTRA_ORIGIN_INTENT", sendWriteIntent);
			activity.startService(intent);
		}

		// repost this runnable after intervalMs
		activity.handler.postDelayed(this, intervalMs);
	}
}
