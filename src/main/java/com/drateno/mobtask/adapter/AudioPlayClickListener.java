/*
 * Plays a chat audio message when its bubble is tapped: it hides the soft keyboard, then hands the
 * message content to the owner's shared audio player.
 */
package com.drateno.mobtask.adapter;

import android.view.View;

import com.drateno.mobtask.model.UserProfile;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.util.AudioPlayer;

final class AudioPlayClickListener implements View.OnClickListener {
        final TalkListAdapter adapter; final UserProfile talk;
            AudioPlayClickListener(TalkListAdapter adapter,UserProfile talk) {
            this.adapter=adapter; this.talk = talk;
        }
        @Override
        public final void onClick(View view) {
            AppUtils.hideSoftInput(adapter.owner.getActivity(), 200L);
            // The player is created on the first tap and kept on the owner, so later taps reuse
            // that same instance.
            if(adapter.owner.audioPlayer==null)
            adapter.owner.audioPlayer=new AudioPlayer();
            adapter.owner.audioPlayer.play(talk.getContent());
        }
    }
