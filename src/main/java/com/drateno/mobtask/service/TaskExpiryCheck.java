/*
 * Runnable that reschedules task expiry alarms through AlarmScheduler; MobTaskService posts it
 * after each timeout notification.
 */
package com.drateno.mobtask.service;

import com.drateno.mobtask.util.AlarmScheduler;

final class TaskExpiryCheck implements Runnable {
	final MobTaskService service;

	TaskExpiryCheck(MobTaskService service) {
		this.service = service;
	}

	@Override
	public void run() {
		AlarmScheduler.scheduleExpiryAlarms(this.service);
	}
}
