/*
 * Runnable that leaves the startup page: it starts MainActivity and then finishes the startup
 * activity, so Back does not return to it.
 */
package com.drateno.mobtask.activity;

import android.content.Intent;

final class StartupNavigateRunnable implements Runnable {

    final StartupPageActivity activity;

    StartupNavigateRunnable(StartupPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

}
