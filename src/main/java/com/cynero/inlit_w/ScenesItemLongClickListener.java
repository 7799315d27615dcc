package com.cynero.inlit_w;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ScenesItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ScenesActivity activity;

    ScenesItemLongClickListener(ScenesActivity scenesActivity) {
        this.activity = scenesActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        Log.d("ScenesActivity", "OnItemLongClickListener >>>>>>>>>>>>>>>>");
        // Preset rows cannot be selected. Long-pressing the selected row again deselects it.
        // Otherwise the old row's button is hidden and the new row's shown.
        if (position >= ScenesActivity.presetScenes.length) {
            this.activity.setChildVisibility(this.activity.selectedView, new int[]{R.id.ib1}, View.INVISIBLE);
            if (view.equals(this.activity.selectedView)) {
                this.activity.selectedView = null;
                this.activity.selectedPosition = -1;
            } else {
                this.activity.selectedView = view;
                this.activity.selectedPosition = position;
                this.activity.setChildVisibility(view, new int[]{R.id.ib1}, View.VISIBLE);
            }
        }
        // Returning true consumes the long press.
        return true;
    }
}
