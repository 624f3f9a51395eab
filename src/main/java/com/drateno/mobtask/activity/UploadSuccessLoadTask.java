/*
 * Runs on the UI thread after a successful upload and uses Picasso to load the returned image URL
 * through ImageTransform into the activity's avatar view.
 */
package com.drateno.mobtask.activity;

import com.drateno.mobtask.util.ImageTransform;

final class UploadSuccessLoadTask
    implements Runnable
{

    UploadSuccessLoadTask(ContactsDetailUploadTask uploadTask, String imageUrl)
    {
        super();
        this.uploadTask = uploadTask;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void run()
    {
        com.squareup.picasso.Picasso.with(uploadTask.activity).load(imageUrl).transform(new ImageTransform()).into(uploadTask.activity.avatarView);
    }

    final String imageUrl;
    final ContactsDetailUploadTask uploadTask;
}
