/*
 * Scrolls the groups grid smoothly to its last item, reaching the page through the click listener
 * that posted it.
 */
package com.cynero.inlit_w;

/**
 * 分组滑动
 *
 */
class GroupsScrollRunnable implements Runnable {
	final GroupsClickListener clickListener;
	
	GroupsScrollRunnable(GroupsClickListener aClickListener) {
		clickListener = aClickListener;
	}
	
	@Override
	public void run() {
		clickListener.activity.gridView.smoothScrollToPosition(clickListener.activity.gridView.getCount() - 1);
	}
}
