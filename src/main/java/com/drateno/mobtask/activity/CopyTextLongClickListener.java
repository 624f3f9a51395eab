/*
 * Long-press listener that opens a titled list dialog with one copy item. It hands the user's pick
 * to a CopyTextDialogListener that points back to this listener and its adapter.
 */
package com.drateno.mobtask.activity;

import android.app.AlertDialog;
import android.view.View;

import com.drateno.mobtask.R;

final class CopyTextLongClickListener implements View.OnLongClickListener {

    final SubTaskDetailAdapter adapter;

    CopyTextLongClickListener(SubTaskDetailAdapter subTaskDetailAdapter) {
        adapter = subTaskDetailAdapter;
    }

    @Override
    public final boolean onLongClick(View v) {

        AlertDialog.Builder b = new AlertDialog.Builder(adapter.detail);

        b.setTitle(adapter.detail.getString(R.string.to_be_process_text));
        String[] items = new String[] { adapter.detail.getString(R.string.copy_text_text) };
        b.setItems(items, new CopyTextDialogListener(this));
        b.create().show();

        // Returning true consumes the long press, so the view does not also fire a normal click
        // for the same gesture.
        return true;
    }

}
