/*
 * Handles the choice made in the dialog that CopyTextLongClickListener builds. It puts the current
 * subtask name on the system clipboard.
 */
package com.drateno.mobtask.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;

final class CopyTextDialogListener implements DialogInterface.OnClickListener {

    final CopyTextLongClickListener parent;

    CopyTextDialogListener(CopyTextLongClickListener copyTextLongClickListener) {
        parent = copyTextLongClickListener;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Only index 0, the single copy item, does anything. The text copied is the activity's
        // subTaskName, whichever view was long-pressed, and it is used as both the clip label and
        // the clip text.
        switch (which) {
        case 0:
            ClipboardManager clipboard = (ClipboardManager) parent.adapter.detail
                    .getSystemService(SubTaskDetail.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(parent.adapter.detail.subTaskName,
                    parent.adapter.detail.subTaskName);
            clipboard.setPrimaryClip(clip);
            break;
        }
    }

}
