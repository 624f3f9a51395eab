/*
 * Closes the clicked dialog by calling cancel() for any button index, so the dialog is dismissed
 * and its cancel listener, if one is set, also runs.
 */
package com.drateno.mobtask.activity;

import android.content.DialogInterface;

final class CalendarDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    CalendarDismissListener(CalendarActivity calendarActivity)
    {
        super();
        activity = calendarActivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
    }

    final CalendarActivity activity;
}
