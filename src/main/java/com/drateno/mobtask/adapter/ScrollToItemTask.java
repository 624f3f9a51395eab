/*
 * When run, asks the swipe-dismiss list to dismiss the row the user last tapped, whose position
 * was stored by onItemClick.
 */
package com.drateno.mobtask.adapter;

final class ScrollToItemTask implements Runnable {
	
	final TaskListFragment fragment;

	ScrollToItemTask(TaskListFragment fragment) {
		this.fragment = fragment;
		
	}

	@Override
	public final void run() {
		fragment.listView.dismissItem(fragment.clickedPosition);
	}
}
