/*
 * Binds activity.items into grid cells and inflates add_participants_grid_item only when no view
 * is recycled. A participant with a null id gets the add icon, and one whose id equals the fixed
 * string "0x102x0" gets the selected-grid icon. Any other participant gets a default avatar chosen
 * from its mobile, its name, and any remote avatar through Picasso. The corner button shows only
 * in activity.selectMode, and only for members whom taskDao and subtaskDao do not report as the
 * task's creator, executor or a subtask executor. Each bind attaches a fresh delete listener to
 * that button.
 */
package com.drateno.mobtask.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.drateno.mobtask.R;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.util.ImageTransform;

final class AddParticipantGridAdapter extends BaseAdapter {

	final AddParticipantGridActivity activity;

	AddParticipantGridAdapter(
			AddParticipantGridActivity addParticipantGridActivity) {
		activity = addParticipantGridActivity;
	}

	@SuppressWarnings("rawtypes")
	public final int getCount() {
		// Count and items come straight from activity.items, so the activity owns the list and the
		// adapter keeps no copy of it.
		return activity.items.size();
	}

	public final Object getItem(int i) {
		return activity.items.get(i);
	}

	public final long getItemId(int i) {
		return i;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@SuppressWarnings("deprecation")
	public final View getView(int position, View view, ViewGroup viewgroup) {
		// No view holder is used, so the three child views are looked up with findViewById on
		// every bind, whether the view is new or recycled.
		if (view == null) {
			view = activity.inflater.inflate(
					R.layout.add_participants_grid_item, null);
		}

		ImageView imageView = (ImageView) view
				.findViewById(R.id.task_grid_avatar);
		ImageView imageButton = (ImageView) view
				.findViewById(R.id.task_grid_leadout);
		TextView textView = (TextView) view
				.findViewById(R.id.task_grid_name);

		Participant participant = (Participant) getItem(position);
		if (participant != null) {
			// Every branch sets the avatar and the name's visibility explicitly, because a
			// recycled view may still carry the previous cell's image and visibility.
			if(participant.participantId == null){
				imageView.setImageResource(R.drawable.nearby_people_add);
				textView.setVisibility(View.INVISIBLE);
			}else if(participant.participantId.equals("0x102x0")){
				imageView.setImageResource(R.drawable.add_participant_grid_selected);
				textView.setVisibility(View.INVISIBLE);
			}else{
				// The default avatar comes from mobile mod 6: mobile 13 gives b1, and a null or
				// empty mobile gives b0. A non-numeric mobile throws NumberFormatException.
				if(participant.mobile != null && !participant.mobile.equals("")){
					long level = Long.valueOf(participant.mobile);
					if(level%6==1){
						imageView.setImageResource(R.drawable.b1);
					}else if(level%6==2){
						imageView.setImageResource(R.drawable.b2);
					}else if(level%6==3){
						imageView.setImageResource(R.drawable.b3);
					}else if(level%6==4){
						imageView.setImageResource(R.drawable.b4);
					}else if(level%6==5){
						imageView.setImageResource(R.drawable.b5);
					}else{
						imageView.setImageResource(R.drawable.b0);
					}
				}else{
					imageView.setImageResource(R.drawable.b0);
				}
				textView.setVisibility(View.VISIBLE);
				if(participant != null){
					// The display name falls back to name when it is null or empty.
					if(participant.displayName != null && !participant.displayName.equals("")){
						textView.setText(participant.displayName);
					}else{
						textView.setText(participant.name);
					}
				}
				// A non-empty avatar loads over the default avatar set above.
				if(participant.avatar != null && !participant.avatar.equals("")){
					Picasso.with(activity).load(participant.avatar)
					.transform(new ImageTransform())
					.into(imageView);
				}
				
			}

			// For ordinary members, a true result from any one of the three DAO checks hides the
			// button; for example, a member who only executes a subtask of taskId keeps it hidden.
			if (activity.selectMode) {
				if(participant.participantId != null && !participant.participantId.equals("0x102x0")){
					if(activity.taskDao.existsForCreator(activity.taskId, participant.participantId) ||
							activity.taskDao.existsForExecutor(activity.taskId, participant.participantId)||
							activity.subtaskDao.hasSubtaskForExecutor(activity.taskId, participant.participantId)){
						imageButton.setVisibility(View.GONE);
					}else{
						imageButton.setVisibility(View.VISIBLE);
					}
				}else{
					imageButton.setVisibility(View.GONE);
				}
				
			} else {
				imageButton.setVisibility(View.GONE);
			}
			// The listener is set even when the button is GONE, which replaces the listener from
			// the view's previous position so a recycled cell cannot delete the wrong participant.
			imageButton
					.setOnClickListener(new AddParticipantGridDeleteClickListener(this, participant));
		}
		// When getItem returns null, the view is returned unbound and keeps whatever the recycled
		// view last showed.
		return view;
	}
}
