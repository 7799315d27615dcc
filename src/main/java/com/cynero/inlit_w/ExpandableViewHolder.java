/*
 * Caches the views bound for one expandable-list row, with a reference to its adapter.
 */
package com.cynero.inlit_w;

import android.view.View;

// holder class to cache views
class ExpandableViewHolder {
    public View[] views;
    final ClickableExpandableAdapter adapter;

    ExpandableViewHolder(ClickableExpandableAdapter adapter) {
        this.adapter = adapter;
    }
}
