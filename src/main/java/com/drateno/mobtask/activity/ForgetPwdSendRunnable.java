/*
 * When run, sends an empty message with what 0 to the step-two activity's countdownHandler.
 */
package com.drateno.mobtask.activity;

final class ForgetPwdSendRunnable implements Runnable {
	final ForgetPwdStep2Activity activity;

	ForgetPwdSendRunnable(ForgetPwdStep2Activity activitypwd2) {
		this.activity = activitypwd2;
	}

	@Override
	public void run() {
		activity.countdownHandler.sendEmptyMessage(0);
	}
}
