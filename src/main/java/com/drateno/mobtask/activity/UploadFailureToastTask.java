package com.drateno.mobtask.activity;

import android.widget.Toast;

import com.drateno.mobtask.R;

/**
 * Shows a short toast (LENGTH_SHORT) with a string resource. It is posted on the UI
 * thread.
 */
final class UploadFailureToastTask
    implements Runnable
{

    UploadFailureToastTask(ContactsDetailUploadTask uploadTask)
    {
        super();
        this.uploadTask = uploadTask;
    }

    @Override
    public final void run()
    {
        Toast.makeText(uploadTask.activity, uploadTask.activity.getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
    }

    final ContactsDetailUploadTask uploadTask;
}
