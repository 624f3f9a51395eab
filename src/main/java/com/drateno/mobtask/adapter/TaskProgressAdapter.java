/*
 * Builds the rows of the task detail list. Row 0 is a header for the fragment's main task, and
 * each later row shows one entry of fragment.subTasks. Every row reads the fragment's DAOs,
 * session and current user. The header also stores its views in fragment fields (nameText,
 * avatarView, statusText, headerLayout, progressBar, progressSeekBar), then recomputes and saves
 * the main task progress. Taps go either to the fragment itself or to small listener classes made
 * per row, which reach the fragment through this adapter.
 */
package com.drateno.mobtask.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.drateno.mobtask.R;
import com.drateno.mobtask.model.LocalTask;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.util.ImageTransform;
import com.drateno.mobtask.view.SeekBarTipView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

final class TaskProgressAdapter extends BaseAdapter
{
	/**
	 * The fragment's subTasks, mainTask, session and DAOs must be set before the list asks for
	 * rows, since every callback reads them.
	 */
	TaskProgressAdapter(TaskDetailFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final int getCount()
	{
		// Example: three sub tasks give four rows, the header plus one per sub task.
		return fragment.subTasks.size() + 1;
	}

	@Override
	public final Object getItem(int position)
	{
		return fragment.subTasks.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		// Ids are just row positions, so they shift when sub tasks are added or removed.
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent)
	{
		boolean showSeekBar = true;
		// Both row kinds share one layout, so a recycled view may come from either kind. That is
		// why each branch sets the visibility of both halves and of its optional parts.
		if (view == null) {
			view = fragment.inflater.inflate(R.layout.task_progress_list_item, null);
		}
		RelativeLayout mainTaskLayout = (RelativeLayout)view.findViewById(R.id.rlMainTask);
		RelativeLayout subTaskLayout = (RelativeLayout)view.findViewById(R.id.rlSubTask);
		// Position 0 is the main task header, the others are sub tasks
		if (position == 0) {
			// 0 and 8 are View.VISIBLE and View.GONE, here and throughout this method.
			mainTaskLayout.setVisibility(0);
			subTaskLayout.setVisibility(8);
			TextView taskTitle = (TextView)view.findViewById(R.id.tvTask);
			// The same fragment listens to many views. This view gets a fixed tag, while sub task
			// avatars are tagged with their list index.
			taskTitle.setTag(Integer.valueOf(9999));
			taskTitle.setOnClickListener(fragment);
			taskTitle.setText(fragment.mainTask.getTitle());
			taskTitle.setOnLongClickListener(fragment);
			final TextView tvDone = (TextView)view.findViewById(R.id.tvDone);
			// A non-zero count on the main task switches the button text to reopen. Further down,
			// the same condition disables the header seek bar and every sub task seek bar.
			if (fragment.mainTask.getCount() != 0) {
				tvDone.setText(fragment.getString(R.string.reopen));
			} else {
				tvDone.setText(fragment.getString(R.string.done));
			}
			tvDone.setOnClickListener(fragment);
			fragment.nameText = (TextView)view.findViewById(R.id.textName);
			// The display name is used when it is non-empty; otherwise the pinyin name is shown.
			if (fragment.currentUser != null) {
				if (fragment.currentUser.displayName != null && !fragment.currentUser.displayName.equals("")) {
					fragment.nameText.setText(fragment.currentUser.displayName);
				} else {
					fragment.nameText.setText(fragment.currentUser.namePinyin);
				}
			}
			fragment.avatarView = (ImageView)view.findViewById(R.id.imgUser);
			// When the session user executes the main task, the avatar comes from the session.
			// Otherwise it comes from the fragment's current user record.
			if (fragment.mainTask.getExecutorId().equals(fragment.session.getUid())) {
				if (!fragment.session.getAvatarUrl().equals("")) {
					Picasso.with(fragment.getActivity()).load(fragment.session.getAvatarUrl())
						.transform(new ImageTransform()).into(fragment.avatarView);
				} else {
					// With no avatar URL, the account string picks a default image. Long.valueOf
					// throws NumberFormatException if that string is not numeric.
					String avatarIndex = fragment.session.getAccount();
					if (avatarIndex != null && !avatarIndex.equals("")) {
						// Pick one of the six default avatars
						long index = Long.valueOf(avatarIndex);
						// Remainders 1 to 5 map to avatar_1 to avatar_5, and 0 maps to the plain
						// avatar. For example, 13 % 6 = 1 gives avatar_1, and 12 gives the plain
						// avatar. A negative number leaves a negative remainder, so it also lands
						// on the plain avatar.
						if (index % 6L == 1L) {
							fragment.avatarView.setImageResource(R.drawable.avatar_1);
						} else if (index % 6L == 2L) {
							fragment.avatarView.setImageResource(R.drawable.avatar_2);
						} else if (index % 6L == 3L) {
							fragment.avatarView.setImageResource(R.drawable.avatar_3);
						} else if (index % 6L == 4L) {
							fragment.avatarView.setImageResource(R.drawable.avatar_4);
						} else if (index % 6L == 5L) {
							fragment.avatarView.setImageResource(R.drawable.avatar_5);
						} else {
							fragment.avatarView.setImageResource(R.drawable.avatar);
						}
					}
				}

				// This visibility is set again by the creator check further down, and that later
				// setting is what shows.
				if (fragment.mainTask.getState() == 100) {
					tvDone.setVisibility(0);
				} else {
					tvDone.setVisibility(8);
				}
			}
			else {
				if (fragment.currentUser != null && fragment.currentUser.avatar != null) {
					if (!fragment.currentUser.avatar.equals("")) {
						Picasso.with(fragment.getActivity())
							.load(fragment.currentUser.avatar).transform(new ImageTransform())
							.into(fragment.avatarView);
					} else if (fragment.currentUser.mobile != null && !fragment.currentUser.mobile.equals("")) {
						// Same six-way pick as above, keyed on the current user's mobile number.
						long index = Long.valueOf(fragment.currentUser.mobile);
						if (index % 6L == 1L) {
							fragment.avatarView.setImageResource(R.drawable.avatar_1);
						} else if (index % 6L == 2L) {
							fragment.avatarView.setImageResource(R.drawable.avatar_2);
						} else if (index % 6L == 3L) {
							fragment.avatarView.setImageResource(R.drawable.avatar_3);
						} else if (index % 6L == 4L) {
							fragment.avatarView.setImageResource(R.drawable.avatar_4);
						} else if (index % 6L == 5L) {
							fragment.avatarView.setImageResource(R.drawable.avatar_5);
						} else {
							fragment.avatarView.setImageResource(R.drawable.avatar);
						}
					}
				}
				tvDone.setVisibility(8);
			}
			fragment.avatarView.setOnClickListener(fragment);
			final RelativeLayout rlAddSubTask = (RelativeLayout)view
				.findViewById(R.id.add_subtask_rl);
			rlAddSubTask.setOnClickListener(fragment);
			// The add-sub-task row is hidden whenever the session user is not the main task's
			// executor.
			if (!fragment.session.getUid().equals(fragment.mainTask.getExecutorId())) {
				rlAddSubTask.setVisibility(8);
			}
			fragment.statusText = (TextView)view.findViewById(R.id.textStatus);
			// The DAO returns two numbers, shown as "(first/second)"; for example {2, 5} becomes
			// "(2/5)".
			int counts[] = fragment.subTaskDao.countCompletedAndTotal(fragment.mainTaskId);
			fragment.statusText.setText((new StringBuilder("(")).append(String.valueOf(counts[0])).append("/")
				.append(String.valueOf(counts[1])).append(")").toString());
			// The body shows images if any paths exist, otherwise the note text. When both are
			// empty, the blank placeholder replaces the whole task layout.
			String taskTime = fragment.mainTask.getNote();
			String imagePaths = fragment.mainTask.getImagePaths();
			fragment.headerLayout = (RelativeLayout)view.findViewById(R.id.head_icon);
			fragment.headerLayout.setOnClickListener(fragment);
			RelativeLayout emptyLayout = (RelativeLayout)view
				.findViewById(R.id.emptyBlankLayout);
			final RelativeLayout taskLayout = (RelativeLayout)view
				.findViewById(R.id.taskLayout);
			final LinearLayout picOrAddLayout = (LinearLayout)view
				.findViewById(R.id.picoradd);
			final LinearLayout imageLL = (LinearLayout)view
				.findViewById(R.id.imageLL);
			boolean hasTaskTime;
			if (taskTime != null && !taskTime.equals("")) {
				hasTaskTime = true;
			} else {
				hasTaskTime = false;
			}
			boolean hasImages;
			if (imagePaths != null && !imagePaths.equals("")) {
				hasImages = true;
			} else {
				hasImages = false;
			}

			if (!hasTaskTime && !hasImages) {
				emptyLayout.setVisibility(0);
				taskLayout.setVisibility(8);
			} else {
				emptyLayout.setVisibility(8);
				taskLayout.setVisibility(0);
				if (hasImages) {
					picOrAddLayout.setVisibility(8);
					imageLL.setVisibility(0);
					ImageView images[] = new ImageView[6];
					final ImageView picAdd = (ImageView)view.findViewById(R.id.iconPic);
					images[0] = picAdd;
					ImageView pic1 = (ImageView)view.findViewById(R.id.iconPic1);
					images[1] = pic1;
					ImageView pic2 = (ImageView)view.findViewById(R.id.iconPic2);
					images[2] = pic2;
					ImageView pic3 = (ImageView)view.findViewById(R.id.iconPic3);
					images[3] = pic3;
					ImageView pic4 = (ImageView)view.findViewById(R.id.iconPic4);
					images[4] = pic4;
					ImageView pic5 = (ImageView)view.findViewById(R.id.iconPic5);
					images[5] = pic5;
					view.findViewById(R.id.moreImages).setOnClickListener(fragment);
					// Paths are separated by semicolons, and slot i shows paths[length-1-i]. So
					// "a;b;c" fills slots 0 to 2 with c, b, a and hides slots 3 to 5. At most the
					// last six paths are shown.
					String paths[] = imagePaths.split(";");
					if (paths != null && paths.length > 0) {
						// Show the newest images first, local files when they still exist
						for (int index = 0; index < 6; index++) {
							if (paths.length > index) {
								File file = new File(
									paths[-1 + paths.length - index]);
								images[index].setVisibility(0);
								if (file.exists()) {
									Picasso.with(fragment.getActivity())
										.load(file)
										.into(images[index]);
								} else {
									Picasso.with(fragment.getActivity())
										.load(paths[-1 + paths.length - index])
										.into(images[index]);
								}
							} else {
								images[index].setVisibility(8);
							}
						}

					}
				} else {
					picOrAddLayout.setVisibility(0);
					imageLL.setVisibility(8);
					TextView timeRecordText = (TextView)view.findViewById(R.id.tvTimeRecord);
					timeRecordText.setText(fragment.mainTask.getNote());
					view.findViewById(R.id.rlTimeRecord)
						.setOnClickListener(fragment);
				}
			}

			fragment.progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
			fragment.progressSeekBar = (SeekBar)view.findViewById(R.id.progressSeek);
			if (fragment.mainTask.getCount() != 0) {
				fragment.progressSeekBar.setEnabled(false);
			} else {
				fragment.progressSeekBar.setEnabled(true);
			}
			final TextView percent = (TextView)view.findViewById(R.id.tvPercent);
			// With sub tasks, the main progress is rewritten as the integer mean of their
			// progress. For example, a sum of 250 over 3 sub tasks stores 83. With no sub tasks,
			// the stored value is left as it is.
			int progressSum = fragment.subTaskDao.sumProgressByTask(fragment.mainTaskId);
			if (fragment.subTasks.size() != 0) {
				fragment.taskDao.updateProgress(fragment.mainTaskId, progressSum
					/ fragment.subTasks.size());
			}
			// Reading back from the DAO makes both bars and the label show the stored value, and
			// the same value is saved as the last progress.
			int progress = fragment.taskDao.getProgress(fragment.mainTaskId);
			fragment.taskDao.updateLastProgress(fragment.mainTaskId, progress);
			fragment.progressSeekBar.setProgress(progress);

			percent.setText((new StringBuilder(String.valueOf(progress))).append("%").toString());
			fragment.progressBar.setProgress(progress);
			// The draggable bar appears only when there are no sub tasks and the session user
			// executes the main task. Once any sub task exists, the main progress comes from the
			// mean above, so a read-only bar is shown.
			if (getCount() > 1 || !fragment.mainTask.getExecutorId().equals(fragment.session.getUid())) {
				showSeekBar = false;
			}
			if (showSeekBar) {
				fragment.progressSeekBar.setVisibility(0);
				fragment.progressBar.setVisibility(8);
			} else {
				fragment.progressSeekBar.setVisibility(8);
				fragment.progressBar.setVisibility(0);
			}
			// This is the last setting of tvDone. It is visible only to the main task's creator,
			// and only when progress is exactly 100; this overrides the executor check above.
			if (fragment.mainTask.getCreatorId().equals(fragment.session.getUid())) {
				if (progress == 100) {
					tvDone.setVisibility(0);
				} else {
					tvDone.setVisibility(8);
				}
			} else {
				tvDone.setVisibility(8);
			}
			// A new listener is attached on every bind, replacing one left by a recycled view.
			fragment.progressSeekBar.setOnSeekBarChangeListener(new ProgressChangeListener(this, percent));
			final LinearLayout timeLayout = (LinearLayout)view
				.findViewById(R.id.time_layout);
			final TextView timeText = (TextView)view.findViewById(R.id.timeText);
			String expiryTime = fragment.mainTask.getFinishTime();
			// A missing, empty or "0" finish time hides the deadline. Any other value is parsed as
			// milliseconds and compared with System.currentTimeMillis.
			if (expiryTime == null || expiryTime.equals("") || expiryTime.equals("0")) {
				timeLayout.setVisibility(8);
			} else {
				long expiry = Long.valueOf(expiryTime).longValue();
				long remaining = expiry - System.currentTimeMillis();
				// In milliseconds, 86400000 is 24 h, 172800000 is 48 h and 259200000 is 72 h. Past
				// due shows expired. Between 48 and 72 h left shows expiredTomorrow, and between
				// 24 and 48 h shows expiredToday. Over 72 h shows the date as yyyy.MM.dd. Anything
				// else, such as 10 h left, shows expireInLess24Hours.
				if (remaining < 0L) {
					timeLayout.setVisibility(0);
					timeText.setText(fragment.getString(R.string.expired));
				} else if (remaining > 172800000L && remaining < 259200000L) {
					timeLayout.setVisibility(0);
					timeText.setText(fragment.getString(R.string.expiredTomorrow));
				}
				else if (remaining > 86400000L && remaining < 172800000L) {
					timeLayout.setVisibility(0);
					timeText.setText(fragment.getString(R.string.expiredToday));
				} else if (remaining > 259200000L) {
					timeLayout.setVisibility(0);
					timeText.setText((new SimpleDateFormat("yyyy.MM.dd")).format(new Date(expiry)));
				} else {
					timeLayout.setVisibility(0);
					timeText.setText(fragment.getString(
						R.string.expireInLess24Hours));
				}
			}
		} else {
			mainTaskLayout.setVisibility(8);
			subTaskLayout.setVisibility(0);
			// Row position p shows sub task p - 1 because row 0 is the header.
			LocalTask localTask = (LocalTask)fragment.subTasks.get(position - 1);
			// Every use of participant below allows it to be null.
			Participant participant = fragment.contactDao.getContactById(localTask
				.getUserId());
			subTaskLayout.setOnClickListener(new SubTaskClickListener(
				this, localTask, participant));
			ImageView userImage = (ImageView)view.findViewById(R.id.imgSubUser);
			// The tag holds the sub task's index in fragment.subTasks, not the row position.
			userImage.setTag(Integer.valueOf(position - 1));
			userImage.setOnClickListener(fragment);
			// The session user's own sub tasks use the session avatar URL or the plain avatar. For
			// other users, the contact's avatar comes first, then a default picked from the mobile
			// number. The plain avatar is used when the contact or its avatar field is missing.
			if (localTask.getUserId().equals(fragment.session.getUid())) {
				if (!fragment.session.getAvatarUrl().equals("")) {
					Picasso.with(fragment.getActivity()).load(fragment.session.getAvatarUrl())
						.transform(new ImageTransform()).into(userImage);
				} else {
					userImage.setImageResource(R.drawable.avatar);
				}
			} else if (participant != null && participant.avatar != null) {
				if (!participant.avatar.equals("")) {
					Picasso.with(fragment.getActivity())
						.load(
							participant.avatar)
						.transform(new ImageTransform())
						.into(userImage);
				} else if (participant.mobile != null
					&& !participant.mobile.equals("")) {
					// Same remainder rule as the header: mobile % 6 of 1 to 5 picks avatar_1 to
					// avatar_5, and 0 picks the plain avatar.
					long index = Long.valueOf(participant.mobile);
					if (index % 6L == 1L) {
						userImage.setImageResource(R.drawable.avatar_1);
					} else if (index % 6L == 2L) {
						userImage.setImageResource(R.drawable.avatar_2);
					} else if (index % 6L == 3L) {
						userImage.setImageResource(R.drawable.avatar_3);
					} else if (index % 6L == 4L) {
						userImage.setImageResource(R.drawable.avatar_4);
					} else if (index % 6L == 5L) {
						userImage.setImageResource(R.drawable.avatar_5);
					} else {
						userImage.setImageResource(R.drawable.avatar);
					}
				}
			} else {
				userImage.setImageResource(R.drawable.avatar);
			}
			TextView titleLabel = (TextView)view.findViewById(R.id.subTaskLabel);
			titleLabel.setText(localTask.getTitle());
			titleLabel.setOnClickListener(new SubTaskDetailClickListener(this, localTask, participant));
			titleLabel.setOnLongClickListener(fragment);
			TextView nameLabel = (TextView)view.findViewById(R.id.subTaskNameLabel);
			if (participant != null) {
				if (participant.displayName != null && !participant.displayName.equals("")) {
					nameLabel.setText(participant.displayName);
				} else {
					nameLabel.setText(participant.namePinyin);
				}
			} else {
				nameLabel.setText("");
			}
			final TextView subPercent = (TextView)view.findViewById(R.id.subProgressLabel);
			subPercent.setText((new StringBuilder(String.valueOf(localTask.getStatus()))).append("%")
				.toString());
			SeekBar subSeekBar = (SeekBar)view.findViewById(R.id.subTaskProgressSeek);
			SeekBarTipView tipView = (SeekBarTipView)view.findViewById(R.id.seekBarTipView);

			// The tip's action reloads the fragment data, and its done action opens the
			// add-description screen. The tip view starts hidden here on every bind.
			tipView.setSeekBarTipListener(new TipActionListener(this));
			tipView.setSeekBarTipDoneListener(new AddDescClickListener(this, localTask));
			tipView.setVisibility(8);
			if (fragment.mainTask.getCount() != 0) {
				subSeekBar.setEnabled(false);
			} else {
				subSeekBar.setEnabled(true);
			}
			ProgressBar subProgressBar = (ProgressBar)view
				.findViewById(R.id.subTaskProgressBar);
			// Only the sub task's own user gets the draggable bar; everyone else sees a read-only
			// progress bar.
			if (localTask.getUserId().equals(fragment.session.getUid())) {
				subSeekBar.setVisibility(0);
				subProgressBar.setVisibility(8);
			} else {
				subSeekBar.setVisibility(8);
				subProgressBar.setVisibility(0);
			}
			ImageView trendImage = (ImageView)view
				.findViewById(R.id.trendingImage);
			TextView deltaLabel = (TextView)view.findViewById(R.id.subTaskDeltaLabel);
			TextView trackLabel = (TextView)view.findViewById(R.id.onTrackLabel);
			// A count of exactly 1 shows the singleTask text in place of the remark.
			if (localTask.getCount() == 1) {
				trackLabel.setText(fragment.getString(R.string.singleTask));
			} else if (localTask.getRemark() != null
				&& !localTask.getRemark().equals("")) {
				trackLabel.setText(localTask.getRemark());
			} else {
				trackLabel.setText("");
			}
			// Example: status 60 and sortOrder 45 give a delta of 15, which shows the upward icon,
			// the gaining colour and "15%". A negative delta shows the dropping icon and colour.
			// The trend shows only while fragment.subTaskCount is positive.
			int delta = localTask.getStatus() - localTask.getSortOrder();
			if (fragment.subTaskCount > 0) {
				if (delta > 0) {
					trendImage.setImageResource(R.drawable.upward_graph);
					trendImage.setVisibility(0);
					deltaLabel.setVisibility(0);
					deltaLabel.setTextColor(fragment.getResources().getColor(
						R.color.gaining_lable));
					trackLabel.setTextColor(fragment.getResources().getColor(
						R.color.gaining_lable));
				} else if (delta < 0) {
					trendImage.setVisibility(0);
					trendImage.setImageResource(R.drawable.droping_graph);
					deltaLabel.setVisibility(0);
					deltaLabel.setTextColor(fragment.getResources().getColor(
						R.color.dropping_lable));
					trackLabel.setTextColor(fragment.getResources().getColor(
						R.color.dropping_lable));
				} else {
					trendImage.setVisibility(8);
					deltaLabel.setVisibility(8);
					trackLabel.setTextColor(fragment.getResources().getColor(
						R.color.on_track_blue));
				}
			} else {
				trendImage.setVisibility(8);
				deltaLabel.setVisibility(8);
				trackLabel.setTextColor(fragment.getResources().getColor(
					R.color.on_track_blue));
			}
			// The text is set even when the label is hidden, using the absolute value, so -7 and 7
			// both read "7%".
			deltaLabel.setText((new StringBuilder(String
				.valueOf(Math.abs(delta)))).append("%").toString());
			// On a recycled view the previous row's listener is still attached here. It only
			// rewrites this row's percent label and tip text with the same value.
			subSeekBar.setProgress(localTask.getStatus());
			subProgressBar.setProgress(localTask.getStatus());
			subSeekBar.setOnSeekBarChangeListener(new SubTaskSeekListener(this, localTask, tipView, subPercent));
			final LinearLayout layRemainingTime = (LinearLayout)view.findViewById(R.id.layRemainingTime);
			TextView remainingText = (TextView)view
				.findViewById(R.id.tvRemainingTime);
			ImageView clockImage = (ImageView)view
				.findViewById(R.id.ivTime);
			String expiryTime = localTask.getExtra();

			// Sub task deadlines use the same time windows as the header, but are hidden when
			// status is exactly 100.
			if (expiryTime == null || expiryTime.equals("") || expiryTime.equals("0")) {
				layRemainingTime.setVisibility(8);
			} else if (localTask.getStatus() != 100) {
				// Colour and icon start in the dropping style. Past due switches to the gaining
				// colour and the green clock, and over 72 h switches to black text and the black
				// clock.
				remainingText.setTextColor(fragment.getResources().getColor(R.color.dropping_lable));
				clockImage.setImageResource(R.drawable.clock_icon);

				long expiry = Long.valueOf(expiryTime).longValue();
				long remaining = expiry - System.currentTimeMillis();

				if (remaining < 0L) {
					remainingText.setTextColor(fragment.getResources().getColor(
						R.color.gaining_lable));
					clockImage.setImageResource(R.drawable.clock_icon_green);
					layRemainingTime.setVisibility(0);
					remainingText.setText(fragment.getString(R.string.expired));
				} else if (remaining > 172800000L && remaining < 259200000L) {
					layRemainingTime.setVisibility(0);
					remainingText.setText(fragment.getString(R.string.expiredTomorrow));
				} else if (remaining > 86400000L && remaining < 172800000L) {
					layRemainingTime.setVisibility(0);
					remainingText.setText(fragment.getString(R.string.expiredToday));
				} else if (remaining > 259200000L) {
					remainingText.setTextColor(fragment.getResources().getColor(
						R.color.black_text));
					clockImage.setImageResource(R.drawable.clock_icon_black);
					layRemainingTime.setVisibility(0);
					remainingText.setText((new SimpleDateFormat("yyyy.MM.dd"))
						.format(new Date(expiry)));
				} else {
					layRemainingTime.setVisibility(0);
					remainingText.setText(fragment.getString(
						R.string.expireInLess24Hours));
				}
			} else {
				layRemainingTime.setVisibility(8);
			}
		}
		return view;
	}

	/**
	 * The fragment owns all the data and shared views. The adapter and every listener it creates
	 * reach that state through this field.
	 */
	final TaskDetailFragment fragment;
}
