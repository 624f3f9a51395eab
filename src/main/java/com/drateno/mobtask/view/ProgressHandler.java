/*
 * Steps the animation of a ProgressImageView. Each message sets frameIndex to animFrame times
 * maxCount/12, using integer division. While that index is below progress, it moves animFrame on
 * and posts itself again 100 ms later. Example: from animFrame 0 with maxCount 120 and progress
 * 50, the frame indexes are 0, 10, 20, 30, 40 and 50, and the messages stop at 50.
 */
package com.drateno.mobtask.view;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler
{
    final ProgressImageView progressView;
    
    ProgressHandler(ProgressImageView view)
    {
        progressView = view;
    }

    @Override
    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        progressView.frameIndex = progressView.animFrame * (progressView.maxCount / 12);
        if(progressView.frameIndex < progressView.progress) 
        {
            progressView.animFrame++;
            if(progressView.progressListener != null)
            {
            	ProgressListener listener = progressView.progressListener;
                String percent = String.valueOf((int)(((double)progressView.frameIndex / (double)progressView.maxCount) * 100D));
            }
            sendEmptyMessageDelayed(0, 100L);
        }
    }
}
