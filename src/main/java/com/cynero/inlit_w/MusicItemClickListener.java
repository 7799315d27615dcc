/*
 * Toggles the selection mark of a tapped row in the music list by flipping the row map's iv1
 * drawable between the selected and unselected icons, then has the adapter redraw.
 * MusicListClickListener later keeps only the rows marked selected.
 */
package com.cynero.inlit_w;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class MusicItemClickListener implements AdapterView.OnItemClickListener {
    final MusicListActivity activity;
    MusicItemClickListener(MusicListActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Log.d("MusicListActivity",
                String.format("view:%s, pos:%d, id:%d", view, position, id));

        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) activity.tracks
                .get(position);

        // iv1 must be present in the row map; any value other than the unselected icon counts as
        // selected and turns into unselected.
        if (map.get("iv1").equals(R.drawable.music_list_unsel)) {
            map.put("iv1", R.drawable.music_list_sel);
        } else {
            map.put("iv1", R.drawable.music_list_unsel);
        }

        activity.adapter.notifyDataSetChanged();
    }
}
