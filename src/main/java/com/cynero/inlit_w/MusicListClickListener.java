/*
 * Handles the confirm and cancel buttons of the music list screen. Confirm removes from the
 * activity's tracks list every row whose iv1 is not the selected icon, returns what is left as the
 * PLAYLIST extra with RESULT_OK, and closes the screen. Cancel returns RESULT_CANCELED with no
 * data.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

class MusicListClickListener implements View.OnClickListener {
    final MusicListActivity activity;
    MusicListClickListener(MusicListActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        Log.i("MusicListActivity", "onClick >>>>>");

        android.content.Intent intent;

        switch (view.getId()) {
            case R.id.tb_confirm:
                // Removal goes through the iterator so the list can shrink while it is walked;
                // tracks itself is changed, not a copy.
                Iterator<Map<String, Object>> iter = activity.tracks.iterator();
                while (iter.hasNext()) {
                    if (!((Map<String, Object>)iter.next()).get("iv1").equals(R.drawable.music_list_sel)) {
                        iter.remove();
                    }
                }
                intent = new android.content.Intent();
                // The cast throws at run time if the list's class does not implement Serializable.
                intent.putExtra("PLAYLIST", (Serializable)activity.tracks);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;

            case R.id.tb_cancel:
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;

            default:
                break;
        }
    }
}
