/*
 * Sets result code 201 before finishing, so the screen that launched this one receives that code
 * in onActivityResult.
 */
package com.drateno.mobtask.activity;

final class TaskDetailResultRunnable implements Runnable {
	final TaskDetailActivity activity;

	TaskDetailResultRunnable(
			TaskDetailActivity taskDetailActivity) {
		activity = taskDetailActivity;
	}

	public final void run() {
		activity.setResult(201);
		activity.finish();
	}
}
