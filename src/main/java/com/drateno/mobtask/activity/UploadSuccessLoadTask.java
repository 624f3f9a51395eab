package com.drateno.mobtask.activity;

import com.drateno.mobtask.util.ImageTransform;

/**
 * Runs on the UI thread after a successful upload. It loads the returned URL into avatarView
 * through ImageTransform.
 */
final class UploadSuccessLoadTask
    implements Runnable
{

    UploadSuccessLoadTask(ContactsDetailUploadTask contactsdetailuploadtask, String s)
    {
        super();
        uploadTask = contactsdetailuploadtask;
        imageUrl = s;
    }

    @Override
    public final void run()
    {
        com.b.a.ae.a(uploadTask.activity).a(imageUrl).a(new ImageTransform()).a(uploadTask.activity.avatarView);
    }

    final String imageUrl;
    final ContactsDetailUploadTask uploadTask;
}
