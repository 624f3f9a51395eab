/*
 * Builds the side-drawer menu and sends each row tap to an activity or to a confirmation dialog.
 * Login state from AppUtils.isLoggedIn decides the result in two places: profile and share taps go
 * to SignInActivity when the user is signed out, and onResume shows or hides the reset row.
 * onCreate creates the UserPrefs that the profile tap later reads the uid from. onDestroyView
 * closes the reset dialog, which onClick stores in a field.
 */
package com.drateno.mobtask.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drateno.mobtask.R;
import com.drateno.mobtask.activity.AboutActivity;
import com.drateno.mobtask.activity.CalendarActivity;
import com.drateno.mobtask.activity.ContactsDetailActivity;
import com.drateno.mobtask.activity.FeedBackActivity;
import com.drateno.mobtask.activity.LocalContactActivity;
import com.drateno.mobtask.activity.SignInActivity;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.util.DialogUtils;

public final class MenuFragment extends TaskFragment implements View.OnClickListener {

	private static MenuFragment instance;
    private RelativeLayout rly_profile;//联系人
    private RelativeLayout rly_feedback;
    private RelativeLayout rly_about;
    private RelativeLayout rly_calendar;
    RelativeLayout rly_logout;
    Dialog dialog;
    private UserPrefs userPrefs;

    /**
     * Each call makes a new fragment and writes it to the static field, replacing whichever one
     * was stored before, so callers always get a fresh instance.
     */
    public static MenuFragment getInstance() {
		return instance = new MenuFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the fragment machinery attaches the returned
		// view rather than this method doing it.
		View v = inflater.inflate(R.layout.ly_drawer_item, null);
		rly_profile = (RelativeLayout) v.findViewById(R.id.rly_contacts);//联系人
        rly_feedback = (RelativeLayout) v.findViewById(R.id.rly_feedback);
		rly_logout = (RelativeLayout) v.findViewById(R.id.rly_reset);
        rly_about = (RelativeLayout) v.findViewById(R.id.rly_about);
		rly_calendar = (RelativeLayout) v.findViewById(R.id.rly_calendar);
		rly_profile.setOnClickListener(this);
		rly_feedback.setOnClickListener(this);
        rly_about.setOnClickListener(this);
		rly_logout.setOnClickListener(this);
		rly_calendar.setOnClickListener(this);
		// The share row is not kept in a field because only its listener is needed; onClick tells
		// it apart by its id, rly_share.
		v.findViewById(R.id.rly_share).setOnClickListener(this);
		return v;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so userPrefs exists before any row can be tapped and
        // read in onClick.
        userPrefs = new UserPrefs(getActivity());
    }
	@Override
	public void onResume() {
		super.onResume();
		// The check runs on every resume, so the reset row appears after returning from sign-in
		// and disappears once the session ends.
		if(AppUtils.isLoggedIn(getActivity())){
				rly_logout.setVisibility(View.VISIBLE);
		}else{
			rly_logout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// The dialog field is only set by the reset tap, so it is null unless that row was used;
		// clearing it here keeps the dialog from outliving this view.
		if(dialog!=null){
			if(dialog.isShowing()){
	        	dialog.dismiss();
	        	dialog.cancel();
	        }
			dialog = null;
	    }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rly_contacts:
            if(!AppUtils.isLoggedIn(getActivity())){
                Intent intent2 = new Intent(getActivity(),SignInActivity.class);
                // The request is started on the host activity, so result code 200 comes back to
                // the activity's onActivityResult and not to this fragment's.
                getActivity().startActivityForResult(intent2, 200);
            }else{
                ContactDao localDao = new ContactDao(getActivity());
                // Looks up the signed-in user's own contact row by uid; if it is not in the local
                // database, the tap does nothing.
                Participant contactItem = localDao.getContactById(userPrefs.getUid());
                if (contactItem != null) {
                    Intent intent = new Intent(getActivity(), ContactsDetailActivity.class);
                    intent.putExtra("contact_detail", contactItem);
                    startActivity(intent);
                }
            }
            break;
		case R.id.rly_reset:
			// Both listeners receive this fragment; the dialog is kept in a field so onDestroyView
			// can dismiss it.
			dialog = DialogUtils.createChoiceDialog(getActivity(), getString(R.string.title_activity_home), getString(R.string.clear_data), new ClearDataConfirmListener(this), new DismissDialogListener(this));
            dialog.show();
			break;
		case R.id.rly_feedback:
			Intent intent = new Intent(getActivity(),FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.rly_share:
            // Uses the same login check as the profile row: signed-out users are sent to sign-in
            // with request code 200 instead of the contact list.
            if(!AppUtils.isLoggedIn(getActivity())){
                Intent intent2 = new Intent(getActivity(),SignInActivity.class);
                getActivity().startActivityForResult(intent2, 200);
            }else{
                Intent intent10 = new Intent(getActivity(),LocalContactActivity.class);
                startActivity(intent10);
            }
			break;
        case R.id.rly_calendar:
            Intent intent3 = new Intent(getActivity(),CalendarActivity.class);
            startActivity(intent3);
            break;
        case R.id.rly_about:
            Intent intent4 = new Intent(getActivity(),AboutActivity.class);
            startActivity(intent4);
            break;
		default:
			break;
		}
	}
}
