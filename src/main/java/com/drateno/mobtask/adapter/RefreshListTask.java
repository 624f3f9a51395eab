/*
 * Reloads the fragment's list for its current filter when run; posted 600 ms after returning from
 * task details.
 */
package com.drateno.mobtask.adapter;

final class RefreshListTask implements Runnable {
	
	final TaskListFragment fragment;
	RefreshListTask(TaskListFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void run() {
		fragment.switchFilter(fragment.currentFilter);
	}
}
