/*
 * Opens the text detail screen when another sender's text message is tapped, after hiding the soft
 * keyboard. Only the content and text_boolean true are sent, with no sender name or time, unlike
 * the image-detail launches.
 */
package com.drateno.mobtask.adapter;

import android.view.View;

import com.drateno.mobtask.model.UserProfile;
import com.drateno.mobtask.util.AppUtils;

final class TalkTextClickListener implements View.OnClickListener {
        final TalkListAdapter adapter;final UserProfile talk;
            TalkTextClickListener(TalkListAdapter adapter,UserProfile talk) {
            this.adapter=adapter;this.talk=talk;
        }
        public final void onClick(View view) {
            AppUtils.hideSoftInput(adapter.owner.getActivity(), 200L);
            android.content.Intent intent = new android.content.Intent(adapter.owner.getActivity(), com.drateno.mobtask.activity.TalkDetailActivity.class);
            intent.putExtra("text_boolean", true);
                intent.putExtra("text", talk.getContent());
            adapter.owner.getActivity().startActivity(intent);
        }
    }
