/*
 * Moves the activity's list view to its last row, index getCount() - 1; with 5 rows that is index
 * 4.
 */
package com.cynero.inlit_w;

class ScenesScrollToEndRunnable implements Runnable {
    final ScenesActivity activity;

    ScenesScrollToEndRunnable(ScenesActivity scenesActivity) {
        this.activity = scenesActivity;
    }

    @Override
    public void run() {
        this.activity.listView.setSelection(this.activity.listView.getCount() - 1);
    }
}
