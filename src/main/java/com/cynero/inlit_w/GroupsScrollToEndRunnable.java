/*
 * Scrolls the groups page grid smoothly to its last item, using the count at the time it runs, not
 * the count when it was posted.
 */
package com.cynero.inlit_w;

/**
 * 	分组滑动至末尾Runnable
 *
 */
class GroupsScrollToEndRunnable implements Runnable {
	final GroupsActivity activity; /* 分组页面 */
	
	/**
	 * 默认构造函数
	 * @param aActivity：表示分组页面
	 */
	GroupsScrollToEndRunnable(GroupsActivity aActivity) {
		activity = aActivity;
	}
	
	/**
	 * 滑动至末尾
	 */
	@Override
	public void run() {
		activity.gridView.smoothScrollToPosition(activity.gridView.getCount() - 1);
	}
}
