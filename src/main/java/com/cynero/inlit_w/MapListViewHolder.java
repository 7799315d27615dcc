package com.cynero.inlit_w;

import android.view.View;

// holder class to cache views
class MapListViewHolder {
	/**
	 * Kept as the row's tag. Its entries line up with the adapter's toIds.
	 */
	public View[] views;
	final MapListAdapter adapter;
	
	MapListViewHolder(MapListAdapter adapter) {
		this.adapter = adapter;
	}
}
