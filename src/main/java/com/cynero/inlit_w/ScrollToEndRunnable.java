/*
 * Smoothly scrolls BulbsActivity's grid view to its last item each time it is run.
 */
package com.cynero.inlit_w;

class ScrollToEndRunnable implements Runnable {
	final BulbsActivity activity;

	ScrollToEndRunnable(BulbsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.gridView.smoothScrollToPosition(activity.gridView.getCount() - 1);
	}
}
