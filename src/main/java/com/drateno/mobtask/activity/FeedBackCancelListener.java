/*
 * Click handler that cancels its dialog for any button index; cancel() dismisses the dialog and
 * also notifies whatever OnCancelListener the dialog carries.
 */
package com.drateno.mobtask.activity;

import android.content.DialogInterface;

final class FeedBackCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    FeedBackCancelListener(FeedBackActivity feedbackactivity)
    {
        super();
        activity = feedbackactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
    }

    final FeedBackActivity activity;
}
