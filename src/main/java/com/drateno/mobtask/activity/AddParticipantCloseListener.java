/*
 * Click listener that closes the AddParticipantActivity it was built with by finishing it whenever
 * the attached view is clicked.
 */
package com.drateno.mobtask.activity;

import android.view.View;

final class AddParticipantCloseListener implements View.OnClickListener {

    final AddParticipantActivity activity;

    AddParticipantCloseListener(AddParticipantActivity addParticipantActivity) {
        activity = addParticipantActivity;
    }


    public final void onClick(View v) {
        activity.finish();
    }

}
