/*
 * Runnable that, when run, posts an empty message with what 0 to the RegisterActivityStep2
 * handler.
 */
package com.drateno.mobtask.activity;

final class SendMessageRunnable implements Runnable {

    final RegisterActivityStep2 activity;

    SendMessageRunnable(RegisterActivityStep2 step2) {
        this.activity = step2;
    }

    public final void run() {
        activity.handler.sendEmptyMessage(0);
    }

}
