/*
 * Runnable whose only job is to call requestCode on the RegisterActivityStep2 it was given.
 */
package com.drateno.mobtask.activity;

final class StepTaskRunnable implements Runnable {

    final RegisterActivityStep2 activity;

    StepTaskRunnable(RegisterActivityStep2 step2) {
        this.activity = step2;
    }

    @Override
    public final void run() {
        activity.requestCode();
    }

}
