package com.cynero.inlit_w;

import android.content.Intent;

class MusicInfoRequestTask implements Runnable {

    final MusicActivity activity;

    MusicInfoRequestTask(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // listRequestPending is cleared by the receiver once a list reply arrives, so the first run
        // asks for the full list and later runs poll play info.
        if (activity.listRequestPending) {
            Intent intent = new Intent(activity, MusicIntentService.class);
            intent.putExtra("EXTRA_ORIGIN_INTENT",
                new Intent().setAction("ACTION_REQUEST_LIST"));
            activity.startService(intent);
        } else {
            Intent intent = new Intent(activity, MusicIntentService.class);
            intent.putExtra("EXTRA_ORIGIN_INTENT",
                new Intent().setAction("ACTION_REQUEST_INFO"));
            activity.startService(intent);
        }
    }

}
