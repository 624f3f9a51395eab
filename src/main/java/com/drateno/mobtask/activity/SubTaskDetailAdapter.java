/*
 * Feeds SubTaskDetail's list: row 0 is a header with the subtask's name, creator, date, executor
 * and deadline, and each later row is one SubTaskLog. The header data is drawn on every row, so
 * recycled views stay consistent, but each row shows either the header or the item layout. Per-row
 * listeners for the report button, long-press copy and image taps are attached here.
 */
package com.drateno.mobtask.activity;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.squareup.picasso.Picasso;
import com.drateno.mobtask.R;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.model.SubTaskLog;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.util.ContactUtils;

final class SubTaskDetailAdapter extends BaseAdapter {

	final SubTaskDetail detail;

	SubTaskDetailAdapter(SubTaskDetail subTaskDetail) {
		detail = subTaskDetail;
	}

	/**
	 * One extra row for the header. Example: 3 log items give 4 rows, and position 2 shows
	 * items[1].
	 */
	public final int getCount() {
		return detail.items.size() + 1;
	}

	public final Object getItem(int position) {
		return null;
	}

	public final long getItemId(int position) {
		return 0;
	}

	/**
	 * Binds one row of either kind. Every branch sets the visibility of the views it controls,
	 * because convertView may come from a row of the other kind or a different log type.
	 */
	@SuppressLint("NewApi")
    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = detail.inflater.inflate(R.layout.layout_subtask_adapter,
					null);
		}

		RelativeLayout headerLayout = (RelativeLayout) convertView
				.findViewById(R.id.header_layout);
		RelativeLayout itemLayout = (RelativeLayout) convertView
				.findViewById(R.id.item_layout);
		Button reportButton = (Button) convertView
				.findViewById(R.id.layout_subtask_report_btn);
		// SubTaskDetail itself handles the report button's clicks.
		reportButton.setOnClickListener(detail);

		LinearLayout expiryLayout = (LinearLayout) convertView
				.findViewById(R.id.expire_layout);
		TextView tvExpiry = (TextView) convertView
				.findViewById(R.id.item_expire_time);
		ImageView expiryBg = (ImageView) convertView
				.findViewById(R.id.item_expire_bg);
		// A null, empty or "0" expiry time hides the deadline badge.
		if (detail.expiryTime != null && !detail.expiryTime.equals("")
				&& !detail.expiryTime.equals("0")) {
			// Orange is set first so a recycled view that was red goes back to orange when the
			// deadline has not passed.
			tvExpiry.setTextColor(detail.getResources()
					.getColor(R.color.common_orange));
			expiryBg.setImageResource(R.drawable.bg_expire_orange);

			long expire_time = Long.valueOf(detail.expiryTime);
			long diff = expire_time - System.currentTimeMillis();

			// diff is the number of milliseconds left. A negative value means the deadline has
			// passed.
			if (diff < 0) {
				tvExpiry.setTextColor(detail.getResources()
						.getColor(R.color.common_red));
				expiryBg.setImageResource(R.drawable.bg_expire_red);
				expiryLayout.setVisibility(View.VISIBLE);
				tvExpiry.setText(detail.getString(R.string.expire_time_overdue_text));

			} else if (diff > (2 * DateUtils.DAY_IN_MILLIS)
					&& diff < (3 * DateUtils.DAY_IN_MILLIS)) {
				// The ranges are strict. For example, 36 hours left falls between 1 and 2 days and
				// shows the one-day text, while exactly 48 hours left matches no range and falls
				// through to the today text.
				expiryLayout.setVisibility(View.VISIBLE);
				tvExpiry.setText(detail.getString(R.string.expire_time_two_days_text));
			} else if (diff > (1 * DateUtils.DAY_IN_MILLIS)
					&& diff < (2 * DateUtils.DAY_IN_MILLIS)) {
				expiryLayout.setVisibility(View.VISIBLE);
				tvExpiry.setText(detail.getString(R.string.expire_time_one_days_text));
			} else if (diff > 3 * DateUtils.DAY_IN_MILLIS) {
				expiryLayout.setVisibility(View.VISIBLE);
				SimpleDateFormat formtDate = new SimpleDateFormat(
						"yyyy.MM.dd");
				tvExpiry.setText(formtDate.format(new Date(expire_time)));
			} else {
				// This covers less than a day left, plus the exact 1, 2 and 3 day boundaries.
				expiryLayout.setVisibility(View.VISIBLE);
				tvExpiry.setText(detail.getString(R.string.expire_time_today_text));
			}
		} else {
			expiryLayout.setVisibility(View.GONE);
		}

		TextView subTaskName = (TextView) convertView
				.findViewById(R.id.sub_task_name);
		subTaskName
				.setOnLongClickListener(new CopyTextLongClickListener(this));
		TextView createAndTime = (TextView) convertView
				.findViewById(R.id.create_name_and_time);
		TextView executor = (TextView) convertView
				.findViewById(R.id.executor_name);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

		// A missing or non-numeric subTaskTime is replaced on the activity with "0", which formats
		// as the epoch date rather than failing in Long.valueOf.
		if (detail.subTaskTime == null
				|| !AppUtils.isNumeric(detail.subTaskTime)) {
			detail.subTaskTime = "0";
		}
		final Date date = new Date(Long.valueOf(detail.subTaskTime));

		createAndTime.setText(detail.createName + " "
				+ detail.getString(R.string.create_at_text) + " "
				+ sdf.format(date));
		subTaskName.setText(detail.subTaskName);
		executor.setText(detail.getString(R.string.executor_text) + detail.exeName);

		ImageView statusAvatar = (ImageView) convertView.findViewById(R.id.iv_talk_avatar);
		ImageView executorAvatar = (ImageView) convertView.findViewById(R.id.operate_executor_avatar);
		TextView operateText = (TextView) convertView.findViewById(R.id.tv_operate);
		TextView tvReferenceTalk = (TextView) convertView.findViewById(R.id.talk_reference);
		LinearLayout contentLayout = (LinearLayout) convertView.findViewById(R.id.talk_content_layout);
		TextView tvTalkText = (TextView) convertView.findViewById(R.id.talk_text);
		ImageView talkImage = (ImageView) convertView.findViewById(R.id.talk_image);
		TextView talkDate = (TextView) convertView.findViewById(R.id.talk_date);

		if (position == 0) {
			headerLayout.setVisibility(View.VISIBLE);
			itemLayout.setVisibility(View.GONE);
		} else {
			itemLayout.setVisibility(View.VISIBLE);
			headerLayout.setVisibility(View.GONE);

			// Shift by one because position 0 is the header.
			SubTaskLog item = (SubTaskLog) detail.items.get(position - 1);
			operateText.setText(item.content);
			// A participant who is not among the stored contacts shows with an empty name and the
			// default avatar.
			Participant talk = detail.contactDao
					.getContactById(item.participantId);
			if (talk == null) {
				talk = new Participant(item.participantId, "", "", "", "", "", "", "", 0, 0);
			}
			ContactUtils.loadAvatar(detail, talk.avatar, talk.mobile,
					statusAvatar);
			talkImage
					.setOnClickListener(new OpenTalkDetailListener(this, item, talk));

			// The same normalisation, written back into the log item.
			if (item.time == null || !AppUtils.isNumeric(item.time)) {
				item.time = "0";
			}
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy.MM.dd");
			talkDate.setText(sdfDate.format(new Date(Long.valueOf(item.time))));

			// Each type sets its own colour and visibilities. A type outside 1 to 10 matches no
			// case and keeps whatever settings the recycled view had.
			switch (item.type) {
			case 1:
				tvReferenceTalk.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				operateText.setVisibility(View.VISIBLE);
				executorAvatar.setVisibility(View.GONE);
				operateText.setTextColor(detail.getResources()
						.getColor(R.color.common_blue));
				break;
			case 2:
				tvReferenceTalk.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				operateText.setVisibility(View.VISIBLE);
				executorAvatar.setVisibility(View.VISIBLE);
				// Type 2 also shows the executor's avatar, the default one when executorId is not stored.
				final Participant executorTalk = detail.contactDao
						.getContactById(item.executorId);
				ContactUtils.loadAvatar(detail, executorTalk == null ? "" : executorTalk.avatar,
						executorTalk == null ? "0" : executorTalk.mobile, executorAvatar);
				operateText.setTextColor(detail.getResources()
						.getColor(R.color.common_red));
				break;
			case 3:
				tvReferenceTalk.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				operateText.setVisibility(View.VISIBLE);
				executorAvatar.setVisibility(View.GONE);
				operateText.setTextColor(detail.getResources()
						.getColor(R.color.common_blue));
				break;
			case 4:
				tvReferenceTalk.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				operateText.setVisibility(View.VISIBLE);
				// Type 4 replaces the date-only stamp with date and minutes.
				SimpleDateFormat sdfTime = new SimpleDateFormat(
						"yyyy.MM.dd HH:mm");
				talkDate.setText(sdfTime.format(new Date(Long
						.valueOf(item.time))));
				executorAvatar.setVisibility(View.GONE);
				operateText.setTextColor(detail.getResources().getColor(
						R.color.common_orange));
				break;
			case 5:
				tvReferenceTalk.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				operateText.setVisibility(View.GONE);
				executorAvatar.setVisibility(View.GONE);
				// A null note leaves the text view as it was. An empty imageUrl hides the image.
				if (item.note != null) {
					tvTalkText.setText(item.note);
				}
				if (item.imageUrl != null && !item.imageUrl.equals("")) {
					talkImage.setVisibility(View.VISIBLE);
					Picasso.with(detail).load(item.imageUrl).into(talkImage);
				} else {
					talkImage.setVisibility(View.GONE);
				}
				break;
			case 6:
				tvReferenceTalk.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				operateText.setVisibility(View.VISIBLE);
				executorAvatar.setVisibility(View.GONE);
				operateText.setTextColor(detail.getResources()
						.getColor(R.color.common_blue));
				break;
			case 7:
				tvReferenceTalk.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				operateText.setVisibility(View.VISIBLE);
				executorAvatar.setVisibility(View.GONE);
				operateText.setText(detail.getString(R.string.task_share_talk_text));
				operateText.setTextColor(detail.getResources()
						.getColor(R.color.common_blue));
				break;
			case 8:
				tvReferenceTalk.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				operateText.setVisibility(View.VISIBLE);
				executorAvatar.setVisibility(View.GONE);
				operateText.setText(detail.getString(R.string.task_star_text));
				operateText.setTextColor(detail.getResources()
						.getColor(R.color.common_blue));
				break;
			// Types 9 and 10 show a fixed caption and quote the entry's content in the reference
			// view.
			case 9:
				tvReferenceTalk.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				operateText.setVisibility(View.VISIBLE);
				executorAvatar.setVisibility(View.GONE);
				operateText.setText(detail.getString(R.string.task_digest_text));
				tvReferenceTalk.setText("\"" + item.content + "\"");
				operateText.setTextColor(detail.getResources()
						.getColor(R.color.common_blue));
				break;
			case 10:
				tvReferenceTalk.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				operateText.setVisibility(View.VISIBLE);
				executorAvatar.setVisibility(View.GONE);
				operateText.setText(detail.getString(R.string.task_star_canceled_text));
				tvReferenceTalk.setText("\"" + item.content + "\"");
				operateText.setTextColor(detail.getResources()
						.getColor(R.color.common_blue));
				break;
			}
		}

		return convertView;
	}
}
