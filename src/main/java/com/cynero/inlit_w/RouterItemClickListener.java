/*
 * Returns the tapped router row to the caller: its tv1 value, turned into a string, becomes the
 * EXTRA_DATA_SSID extra with RESULT_OK, while a null row or one without tv1 gives RESULT_CANCELED.
 * The activity finishes in both cases.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class RouterItemClickListener implements AdapterView.OnItemClickListener {
    final RouterListActivity activity;
    RouterItemClickListener(RouterListActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes activity.routers directly, so that list must be in the same order as
        // the rows shown.
        Map<String, Object> map = (Map<String, Object>) activity.routers.get(position);
        if ((map == null) || (!map.containsKey("tv1"))) {
            activity.setResult(Activity.RESULT_CANCELED);
        } else {
            activity.setResult(Activity.RESULT_OK,
                    new Intent().putExtra("EXTRA_DATA_SSID", map.get("tv1").toString()));
        }
        activity.finish();
    }
}
