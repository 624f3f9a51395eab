/*
 * Wraps owner.refreshData() as a Runnable so the detail data can be reloaded wherever a Runnable
 * is accepted.
 */
package com.drateno.mobtask.adapter;

final class RefreshTaskRunnable implements Runnable {

	final TaskDetailFragment owner;
	
	RefreshTaskRunnable(final TaskDetailFragment frag) {
		owner = frag;
	}
	
	@Override
	public final void run() {
		owner.refreshData();
	}

}
