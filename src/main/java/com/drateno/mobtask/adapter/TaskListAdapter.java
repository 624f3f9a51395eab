/*
 * Supplies task rows to a list, reading data and settings straight from the host TaskListFragment:
 * tasks, inflater, selectMode, currentFilter, userSession and contactDao. getView rebuilds one row
 * from a TaskRecord each time it is called. The row shows the title, a progress icon with its
 * percentage, the creator's name and avatar, the change since the last position, the time since
 * the last edit, an unread count, a priority icon and the deadline state. Because rows are
 * recycled, most checks set visibility in both branches so that a previous item's look does not
 * carry over.
 */
package com.drateno.mobtask.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.drateno.mobtask.R;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.model.TaskRecord;
import com.drateno.mobtask.util.ImageTransform;

final class TaskListAdapter extends BaseAdapter {

    /**
     * The adapter keeps no copy of the data; every call reads host fields, so the host must fill
     * tasks and its helpers before the list asks for rows.
     */
    final TaskListFragment host;

    TaskListAdapter(TaskListFragment host) {
        this.host = host;
    }

    private TaskRecord getTaskAt(int position) {
        // Each element of host.tasks is cast to TaskRecord, so the list must hold only that type
        // or a ClassCastException follows.
        return (TaskRecord) host.tasks.get(position);
    }

    @Override
    public final int getCount() {
        return host.tasks.size();
    }

    @Override
    public final Object getItem(int position) {
        return getTaskAt(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position is used as the id, so an item's id changes whenever items are added or
        // removed above it.
        return position;
    }


    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; a recycled row keeps whatever the last bind set,
        // which is why the branches below reset visibility and images explicitly.
        if (convertView == null) {
            convertView = host.inflater.inflate(R.layout.ly_list_item, null);
        }
        RelativeLayout rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
        TaskRecord task = getTaskAt(position);
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        tv_title.setText(task.getTitle());
        ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
        TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
        ImageView iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
        TextView btn_delete = (TextView) convertView.findViewById(R.id.btn_delete);
        // task.getCreatorId() must be non-null here. The delete button shows only when it equals the
        // session uid, but the click listener is attached either way.
        if (host.selectMode) {
            // judge the checkbox's state
            iv_select.setVisibility(View.VISIBLE);
            //judge the delete button's visibility
            String deleter = task.getCreatorId();
            if (deleter.equals(host.userSession.getUid())) {
    	        btn_delete.setVisibility(View.VISIBLE);
    	    } else {
    	        btn_delete.setVisibility(View.GONE);
            }
            // A new listener is made on every bind so that it captures the task now shown, not the
            // one a recycled view last held.
            btn_delete.setOnClickListener(new SyncClickListener(this, task));
        } else {
        	btn_delete.setVisibility(View.GONE);
            iv_select.setVisibility(View.GONE);
        }
        // Filter 0 shows the progress text and icon; other filters hide them, although the icon
        // image is still chosen below.
        if (host.currentFilter == 0) {
            tv_state.setVisibility(View.VISIBLE);
            iv_state.setVisibility(View.VISIBLE);
        } else {
            tv_state.setVisibility(View.GONE);
            iv_state.setVisibility(View.GONE);
        }

        // judge task is done or not
        if (task.getState() == 0) {
            iv_state.setImageResource(R.drawable.state_0);
        } else if (task.getState() <= 8) {
            iv_state.setImageResource(R.drawable.state_1);
        } else if (task.getState() <= 16) {
            iv_state.setImageResource(R.drawable.state_2);
        } else if (task.getState() <= 24) {
            iv_state.setImageResource(R.drawable.state_3);
        } else if (task.getState() <= 32) {
            iv_state.setImageResource(R.drawable.state_4);
        } else if (task.getState() <= 40) {
            iv_state.setImageResource(R.drawable.state_5);
        } else if (task.getState() <= 48) {
            iv_state.setImageResource(R.drawable.state_6);
        } else if (task.getState() <= 56) {
            iv_state.setImageResource(R.drawable.state_7);
        } else if (task.getState() <= 64) {
            iv_state.setImageResource(R.drawable.state_8);
        } else if (task.getState() <= 72) {
            iv_state.setImageResource(R.drawable.state_9);
        } else if (task.getState() <= 80) {
            iv_state.setImageResource(R.drawable.state_10);
        } else if (task.getState() <= 88) {
            iv_state.setImageResource(R.drawable.state_11);
        } else if (task.getState() <= 96) {
            iv_state.setImageResource(R.drawable.state_11);
        } else {
            iv_state.setImageResource(R.drawable.state_done);
        }

        tv_state.setText(task.getState() + "%");
        // Rows alternate backgrounds by the parity of their position: position 0 is gray, 1 is
        // white, 2 is gray.
        if (position % 2 == 0) {
            rl_bg.setBackgroundResource(R.drawable.selector_gray);
        } else {
            rl_bg.setBackgroundResource(R.drawable.selector_white);
        }
        
        // Set the avatar name
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        // The creator's contact is read from the local database on every bind; null blanks the
        // name and gives another user's task the default avatar.
        Participant participant = host.contactDao.getContactById(task.getCreatorId());
        TextView avatarName = (TextView) convertView.findViewById(R.id.tv_avatar_name);
        if (participant != null) {// Prefer the account, fall back to the pinyin name
        	if (participant.account!=null && !participant.account.equals("")) {
        		avatarName.setText(participant.account);
        	} else {
        		avatarName.setText(participant.namePinyin);
        	}
        } else {
        	avatarName.setText("");
        }
        
        // Set avatar
        if (task.getCreatorId().equals(host.userSession.getUid())) {
            String userIcon = host.userSession.getAvatarUrl();
            if (!userIcon.equals("")) {
                Picasso.with(host.getActivity()).load(userIcon).transform(new ImageTransform()).into(avatar);
            } else if (host.userSession.getAccount() != null && !host.userSession.getAccount().equals("")) {
                // The account must parse as a number, or Long.valueOf throws
                // NumberFormatException. The remainder after dividing by 6 picks the background:
                // account 13 gives 1, so contacts_bg_1; 12 gives 0, so contacts_bg_0. A negative
                // remainder also falls to contacts_bg_0.
                long resId = Long.valueOf(host.userSession.getAccount());
                if (resId % 6 == 1) {
                    avatar.setImageResource(R.drawable.contacts_bg_1);
                } else if (resId % 6 == 2) {
                    avatar.setImageResource(R.drawable.contacts_bg_2);
                } else if (resId % 6 == 3) {
                    avatar.setImageResource(R.drawable.contacts_bg_3);
                } else if (resId % 6 == 4) {
                    avatar.setImageResource(R.drawable.contacts_bg_4);
                } else if (resId % 6 == 5) {
                    avatar.setImageResource(R.drawable.contacts_bg_5);
                } else {
                    avatar.setImageResource(R.drawable.contacts_bg_0);
                }
            } else {
                avatar.setImageResource(R.drawable.contacts_bg_0);
            }
        } else {
            if (participant == null || participant.avatar == null) {
                avatar.setImageResource(R.drawable.contacts_bg_0);
            } else {
                String iconUrl = participant.avatar;
                if (!iconUrl.equals("")) {
                    Picasso.with(host.getActivity()).load(iconUrl).transform(new ImageTransform()).into(avatar);
                } else if (participant.account != null && !participant.account.equals("")) {
                    // Uses the same remainder-by-6 mapping as for the session account, here
                    // applied to the contact's account.
                    long resId = Long.valueOf(participant.account);
                    if (resId % 6 == 1) {
                        avatar.setImageResource(R.drawable.contacts_bg_1);
                    } else if (resId % 6 == 2) {
                        avatar.setImageResource(R.drawable.contacts_bg_2);
                    } else if (resId % 6 == 3) {
                        avatar.setImageResource(R.drawable.contacts_bg_3);
                    } else if (resId % 6 == 4) {
                        avatar.setImageResource(R.drawable.contacts_bg_4);
                    } else if (resId % 6 == 5) {
                        avatar.setImageResource(R.drawable.contacts_bg_5);
                    } else {
                        avatar.setImageResource(R.drawable.contacts_bg_0);
                    }
                } else {
                    avatar.setImageResource(R.drawable.contacts_bg_0);
                }
            }
        }

        TextView tv_diff = (TextView) convertView.findViewById(R.id.tv_diff);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        String updateDate = task.getEditTime();
        ImageView upDown = (ImageView) convertView.findViewById(R.id.iv_process_status);
        // During the first-login refresh, the change indicator and arrow are hidden for every row.
        if (host.userSession.isFirstLoginRefresh()) {
            tv_diff.setVisibility(View.GONE);
            upDown.setVisibility(View.GONE);
        } else {
            // A position of -100 marks the task as new, so "NEW" is shown instead of a numeric
            // change.
            if (task.getPosition() == -100) {
                tv_diff.setVisibility(View.VISIBLE);
                tv_diff.setTextColor(host.getResources().getColor(R.color.diff_red));
                tv_diff.setText("NEW");
                upDown.setVisibility(View.GONE);
            } else {
                // The stored position is compared with the current state: a larger old value shows
                // the up icon in green, a smaller one shows the down icon in red, and equal values
                // hide both.
                int old = task.getPosition();
                int newPos = task.getState();
                if (old > newPos) {
                    upDown.setVisibility(View.VISIBLE);
                    upDown.setImageResource(R.drawable.up);
                    tv_diff.setVisibility(View.VISIBLE);
                    tv_diff.setTextColor(host.getResources().getColor(R.color.diff_green));

                } else if (old < newPos) {
                    upDown.setImageResource(R.drawable.down);
                    upDown.setVisibility(View.VISIBLE);
                    tv_diff.setVisibility(View.VISIBLE);
                    tv_diff.setTextColor(host.getResources().getColor(R.color.red));

                } else {
                    upDown.setVisibility(View.GONE);
                    tv_diff.setVisibility(View.GONE);
                }
                // Shows the absolute difference: old 30 and new 50 give "20%", and old 50 and new
                // 30 also give "20%". When the values are equal, "0%" is set but the view stays
                // hidden.
                tv_diff.setText(String.valueOf(newPos - old < 0 ? Math.abs(newPos - old) + "%" : newPos - old + "%"));
            }
        }


        // getEditTime is parsed as an epoch-millisecond timestamp and must be numeric. Units are
        // truncated, so 90,000 ms shows 1 minute. Anything at or under one second, including
        // future timestamps, shows 1 second.
        long delta = System.currentTimeMillis() - Long.valueOf(updateDate);
        // For example, a delta of 7,200,000 ms fails the day test and passes the hour test, giving
        // 2 hours.
        if (delta > 432000000) {// 86400000*5
            tv_time.setText(host.getString(R.string.over_five_days));
        } else if (delta > 86400000) {// 24*60*60*1000
            long day = delta / 86400000;
            tv_time.setText(host.getString(R.string.query_mode_day, day));
        } else if (delta > 3600000) {// 60*60*1000
            long hour = delta / 3600000;
            tv_time.setText(host.getString(R.string.query_mode_hour, hour));
        } else if (delta > 60000) {// 60*1000
            long minute = delta / 60000;
            tv_time.setText(host.getString(R.string.query_mode_minute, minute));
        } else if (delta > 1000) {// 1*1000
            long second = delta / 1000;
            tv_time.setText(host.getString(R.string.query_mode_second, second));
        } else {
            tv_time.setText(host.getString(R.string.query_mode_second, 1));
        }

        TextView task_unread = (TextView) convertView.findViewById(R.id.task_item_unread);
        // The flag is shown as the unread count; when it is zero or negative the badge is hidden
        // and its text reset to 0.
        int unread = task.getFlag();
        if (unread > 0) {
            task_unread.setVisibility(View.VISIBLE);
            task_unread.setText(String.valueOf(unread));
        } else {
            task_unread.setVisibility(View.GONE);
            task_unread.setText(String.valueOf(0));
        }

        ImageView priorityIcon = (ImageView) convertView.findViewById(R.id.priority_icon);
        // Hidden under filter 2 or when getUserTaskState is null. Values other than "1", "2" and "3"
        // keep the icon visible and leave its image unchanged.
        if (task.getUserTaskState() != null && host.currentFilter != 2) {
            priorityIcon.setVisibility(View.VISIBLE);
            String priority = task.getUserTaskState();
            if ("1".equals(priority)) {
                priorityIcon.setImageResource(R.drawable.priority_low);
            } else if ("2".equals(priority)) {
                priorityIcon.setImageResource(R.drawable.priority_high);
            } else if ("3".equals(priority)) {
                priorityIcon.setImageResource(R.drawable.priority_high1);
            }
        } else {
            priorityIcon.setVisibility(View.GONE);
        }

        LinearLayout ly_end = (LinearLayout) convertView.findViewById(R.id.ly_deadline);
        TextView tv_end = (TextView) convertView.findViewById(R.id.tv_deadline);
        ImageView iv_end = (ImageView) convertView.findViewById(R.id.iv_deadline);
        String deadline = task.getUserExpiryTime();
	    // getUserExpiryTime is a millisecond deadline. Null, empty, "0" or a state of 100 hides the
	    // deadline row.
	    if(deadline==null || deadline.equals("") || deadline.equals("0") || task.getState()==100){
	    	ly_end.setVisibility(View.GONE);
	    }else{
	    	// The green text and blue icon are reset before the date is classified, because a
	    	// recycled row may still show the red overdue style.
	    	tv_end.setTextColor(host.getResources().getColor(R.color.diff_green));
	    	iv_end.setImageResource(R.drawable.deadline_blue);
	        // overdue, one, two or three days left, or more than three days left
	        long timer=Long.valueOf(deadline)-System.currentTimeMillis();
	        if(timer<0){
	            ly_end.setVisibility(View.VISIBLE);
	            tv_end.setText(host.getString(R.string.item_over_deadline));
	            tv_end.setTextColor(host.getResources().getColor(R.color.red));
	            iv_end.setImageResource(R.drawable.deadline_red);
	        }else if(timer>86400000L*2 && timer<86400000L*3){
	            ly_end.setVisibility(View.VISIBLE);
	            tv_end.setText(host.getString(R.string.item_3day_deadline));
	        }else if(timer>86400000L && timer<86400000L*2){
	            ly_end.setVisibility(View.VISIBLE);
	            tv_end.setText(host.getString(R.string.item_2day_deadline));
	        }else if(timer>86400000L*3){
	            ly_end.setVisibility(View.GONE);
	        }else{
	            ly_end.setVisibility(View.VISIBLE);
	            tv_end.setText(host.getString(R.string.item_1day_deadline));
	        }
	    }
        
        return convertView;
    }

}
