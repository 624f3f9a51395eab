/*
 * Renders the owning TalkFragment's messages as chat rows, where each row holds both an incoming
 * and an outgoing layout and only one is shown. getView chooses the side by comparing the sender
 * id with the session uid. It then fills in text, image or audio content, loads avatars with
 * Picasso, and attaches new listeners that carry this adapter, the message and the contact. A row
 * hides its timestamp when it comes less than five minutes after the previous message, and the
 * contact lookup runs on every bind.
 */
package com.drateno.mobtask.adapter;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.drateno.mobtask.R;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.model.UserProfile;
import com.drateno.mobtask.util.ImageTransform;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TalkListAdapter extends BaseAdapter{
		/**
		 * The fragment supplies the message list, the inflater, the contact DAO, the session, the
		 * emoji helper and the context that every listener uses.
		 */
		final TalkFragment owner;
		public TalkListAdapter(TalkFragment owner){
			this.owner = owner;
		}
		@Override
		public int getCount() {
			return owner.messages.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read their data from owner.messages by position rather than through getItem.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each branch below sets visibility and listeners itself;
			// otherwise state from an earlier message would stay visible.
			if (convertView == null) {
				convertView = owner.inflater.inflate(R.layout.talk_item, null);
			}


			UserProfile message = (UserProfile) owner.messages.get(position);
			// The lookup gives null for senders not in the local contacts. The name and avatar
			// code below checks for that, while the listeners are given the null as it is.
			Participant contact = owner.contactDao.getContactById(message
					.getSenderId());

			RelativeLayout otherFrame = (RelativeLayout) convertView
					.findViewById(R.id.talk_item_other);
			RelativeLayout mySelfFrame = (RelativeLayout) convertView
					.findViewById(R.id.talk_item_myself);
			ImageView mySelfAvatar = (ImageView) convertView
					.findViewById(R.id.my_info_avatar);
			ImageView otherAvatar = (ImageView) convertView
					.findViewById(R.id.otherAvatar);
			TextView otherMsg = (TextView) convertView
					.findViewById(R.id.other_to_mesage_content);
			TextView otherName = (TextView) convertView
					.findViewById(R.id.other_to_mesage_name);
			TextView mySelfMsg = (TextView) convertView
					.findViewById(R.id.my_to_message_content);

			ImageView mySelfImage = (ImageView) convertView
					.findViewById(R.id.talk_to_message_image);
			ImageView otherImage = (ImageView) convertView
					.findViewById(R.id.other_to_message_image);
			ImageView resend = (ImageView) convertView
					.findViewById(R.id.talk_to_message_resend);
			ProgressBar progress = (ProgressBar) convertView
					.findViewById(R.id.talk_to_message_pb);

			// A sender id that differs from the session uid draws the incoming layout. getSenderId
			// must not return null here, or equals throws.
			if (!message.getSenderId()
					.equals(owner.userSession.getUid())) {
				// Its Sender dialog!
				otherFrame.setVisibility(View.VISIBLE);

				otherMsg.setOnClickListener(new TalkTextClickListener(this,message));

				otherMsg.setOnLongClickListener(new TalkTextLongClickListener(this,contact,message));
				
				otherImage.setOnClickListener(new TalkDetailClickListener(this, message, contact));
				
				otherAvatar.setOnClickListener(new ContactDetailClickListener(this, contact));
				mySelfFrame.setVisibility(View.GONE);

				if (contact != null) {
					if ((contact.displayName != null && !contact.displayName
							.equals(""))) {
						otherName.setText(contact.displayName);
					} else {
						otherName.setText(contact.name);
					}

				} else {
					// An unknown sender shows the name the message came with.
					otherName.setText(message.getNickname());
					otherAvatar.setImageResource(R.drawable.default_6);
				}


				// Type 0 is a text message
				if (message.getType() == 0) {
					otherMsg.setVisibility(View.VISIBLE);
					otherMsg.setText(owner.emojiHelper.toEmojiSpannable(owner.getActivity(), message.getContent()));
					otherImage.setVisibility(View.GONE);
				} else {
					// Any non-zero type from another sender is shown as an image, loaded from
					// imageUrl when that is non-null and from content otherwise. A non-null but
					// empty imageUrl loads nothing and does not fall back to content.
					otherMsg.setVisibility(View.GONE);
					otherImage.setVisibility(View.VISIBLE);
					if (message.getImageUrl() != null) {
						String url = message.getImageUrl();
						if (url != null && !url.equals("")) {
							Picasso.with(owner.getActivity()).load(url).into(otherImage);
						}
					} else if (message.getContent() != null) {
						String url = message.getContent();
						if (url != null && !url.equals("")) {
							Picasso.with(owner.getActivity()).load(url).into(otherImage);
						}
					}
				}

				// A non-empty avatar URL is loaded through ImageTransform. Without one, a default
				// avatar is chosen from the mobile number below.
				if (contact != null) {
					if (contact.avatar != null && !contact.avatar.equals("")) {
						Picasso.with(owner.getActivity()).load(contact.avatar)
								.transform(new ImageTransform()).into(otherAvatar);
					} else if (contact.mobile != null
							&& !contact.mobile.equals("")) {

						// mobile must be numeric text, or Long.valueOf throws
						// NumberFormatException. The remainder picks one of six default avatars:
						// mobile 7 gives default_1, and mobile 12 gives remainder 0 and default_6.
						// Negative mobiles give negative remainders and also end on default_6.
						long level = Long.valueOf(contact.mobile);

						if (level % 6 == 1) {
							otherAvatar.setImageResource(R.drawable.default_1);
						} else if (level % 6 == 2) {
							otherAvatar.setImageResource(R.drawable.default_2);
						} else if (level % 6 == 3) {
							otherAvatar.setImageResource(R.drawable.default_3);
						} else if (level % 6 == 4) {
							otherAvatar.setImageResource(R.drawable.default_4);
						} else if (level % 6 == 5) {
							otherAvatar.setImageResource(R.drawable.default_5);
						} else {
							otherAvatar.setImageResource(R.drawable.default_6);
						}
					}
				}
				resend.setVisibility(View.GONE); // Got other's message, never resend
			} else {
				// Its replies message
				mySelfFrame.setVisibility(View.VISIBLE);
				mySelfAvatar.setOnClickListener(new UserInfoClickListener(this));
				// Check send btn
				if (message.getState() == 1) {
					resend.setVisibility(View.GONE);
				} else {
					resend.setVisibility(View.VISIBLE);
				}
				// Check upload status
				if (message.getSendState() == 1) {
					progress.setVisibility(View.VISIBLE);
				} else {
					progress.setVisibility(View.GONE);
				}

				// The row position goes to the resend listener so the resend can report back for
				// this row.
				resend.setOnClickListener(new ResendClickListener(this,message,position));
				otherFrame.setVisibility(View.GONE);

				// Types: 0 text, 1 image, 2 audio
				if (message.getType() == 0) {
					mySelfMsg.setVisibility(View.VISIBLE);
					mySelfMsg.setText(owner.emojiHelper.toEmojiSpannable(owner.getActivity(), message.getContent()));
					mySelfImage.setVisibility(View.GONE);
					mySelfMsg.setOnClickListener(new OwnTextClickListener(this,message));

					mySelfMsg.setOnLongClickListener(new OwnTextLongClickListener(this,contact,message));
					
				} else if (message.getType() == 1) {
					mySelfMsg.setVisibility(View.GONE);
					mySelfImage.setVisibility(View.VISIBLE);
					// Own images use a non-empty imageUrl first. Otherwise content is loaded as a
					// local file when that file exists, and passed to Picasso as a URL string when
					// it does not.
					if (message.getImageUrl() != null
							&& !message.getImageUrl().equals("")) {
						Picasso.with(owner.getActivity())
								.load(message.getImageUrl()).into(mySelfImage);

					} else if (message.getContent() != null
							&& !message.getContent().equals("")) {
						String path = message.getContent();
						File file = new File(path);
						if (file.exists()) {
							Picasso.with(owner.getActivity()).load(file)
							.into(mySelfImage);
						} else {
							Picasso.with(owner.getActivity())
							.load(message.getContent()).into(mySelfImage);
						}
					}
					mySelfImage.setOnClickListener(new PeerTalkDetailClickListener(this, message, contact));
				} else if (message.getType() == 2) {
					mySelfMsg.setVisibility(View.VISIBLE);
					// For audio, content is a local file path. A MediaPlayer is prepared
					// synchronously only to read the duration and is then released. For example, a
					// 12,500 ms clip of 40,960 bytes shows "Audio time: 12s size:40kb", because
					// both divisions truncate.
					MediaPlayer mediaPlayer=new MediaPlayer();
					try {
						mediaPlayer.setDataSource(message.getContent());
						mediaPlayer.prepare();
						mySelfMsg.setText("Audio time: "+mediaPlayer.getDuration()/1000+"s"+" size:"+new File(message.getContent()).length()/1024+"kb");
						mediaPlayer.release();
					} catch (IOException e) {
						e.printStackTrace();
						mediaPlayer.release();
						mySelfMsg.setText("");
					}
					mySelfImage.setVisibility(View.GONE);
					mySelfMsg.setOnClickListener(new AudioPlayClickListener(this,message));
				}

				// Own rows use the session's avatar URL, and fall back to default_6 when it is
				// null or empty.
				if (owner.userSession.getAvatarUrl() == null
						|| owner.userSession.getAvatarUrl().equals("")) {
					mySelfAvatar.setImageResource(R.drawable.default_6);
				} else {
					Picasso.with(owner.getActivity())
							.load(owner.userSession.getAvatarUrl())
							.transform(new ImageTransform()).into(mySelfAvatar);
				}

			}
			TextView time = (TextView) convertView.findViewById(R.id.message_time);
			String talkTime = message.getTime();
			// The time_format string resource is the date pattern. talkTime must be numeric epoch
			// milliseconds, or Long.valueOf throws NumberFormatException.
			SimpleDateFormat sdf = new SimpleDateFormat(owner.getString(R.string.time_format));
			String result = sdf.format(new Date(Long.valueOf(talkTime)));
						// For the first row, preIndex is clamped to 0, so the message is compared
						// with itself; the position check below still keeps that row's time
						// visible.
						int preIndex = position-1;
						if(preIndex<0){
							preIndex = 0;
						}
			UserProfile preMessage = (UserProfile) owner.messages.get(preIndex);
			// For example, messages at 1,000,000 and 1,200,000 ms are 200,000 ms apart, which is
			// under 300,000, so the second row hides its time. A gap of exactly 300,000 shows it,
			// and a negative gap from out-of-order times hides it.
			long timeBetween = Long.valueOf(talkTime) - Long.valueOf(preMessage.getTime());
			if(timeBetween<5*60*1000&&position!=0){ // Hide time element when time between is < 5 min
				time.setVisibility(View.GONE);
			}else{
				time.setVisibility(View.VISIBLE);
			}

			time.setText(result);

			return convertView;
		}


	}
