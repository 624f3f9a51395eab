/*
 * Shows the user's name, account and avatar from UserPrefs, and offers a new avatar or a password
 * change. Tapping the avatar offers camera or gallery through AvatarChoiceListener. The camera
 * writes to tempPhotoFile under request 1; onActivityResult copies it to avatarFile and starts
 * UserinfoUploadTask on a new thread, while request 3 uploads avatarFile directly. avatarFile must
 * be set before either result arrives, and this class never assigns it itself. Both files survive
 * recreation through the saved instance state.
 */
package com.drateno.mobtask.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.util.DialogUtils;
import com.drateno.mobtask.util.ImageTransform;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 用户信息
 *
 */
@SuppressLint("NewApi")
public class UserinfoActivity extends BaseActivity implements View.OnClickListener {
	ImageView avatarImage;
	/**
	 * Millisecond time shared by the file names both static helpers build; each call replaces it.
	 */
	String photoTimestamp;
	/**
	 * Camera output target; deleted after its copy is made and the upload has started.
	 */
	File tempPhotoFile;
	File avatarFile;
	private UserPrefs userInfoStore;
	private TextView nameText;
	private TextView accountText;
	private TextView titleText;

	// Builds a new avatar file name and remembers its timestamp
	static String newAvatarFileName(UserinfoActivity activity) {
		// E.g. uid u at time t in ms gives "u_t_person.jpg"; t is also kept in photoTimestamp.
		activity.photoTimestamp = String.valueOf(System.currentTimeMillis());
		return new UserPrefs(activity).getUid() + "_"
				+ activity.photoTimestamp + "_person.jpg";
	}

	// Starts the camera, writing the photo into a temporary file
	static void startCamera(UserinfoActivity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File externalStorageDirectory = Environment.getExternalStorageDirectory();
		// Named like newAvatarFileName but ending in _temp.jpg, in the external storage root.
		activity.photoTimestamp = String.valueOf(System.currentTimeMillis());
		String fileName = new UserPrefs(activity).getUid() + "_"
				+ activity.photoTimestamp + "_temp.jpg";
		activity.tempPhotoFile = new File(externalStorageDirectory, fileName);
		// EXTRA_OUTPUT is the standard extra telling the camera app where to write the photo.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.tempPhotoFile));
		// Request code 1 routes the result to the copy-then-upload branch of onActivityResult.
		activity.startActivityForResult(intent, 1);
	}

	private void uploadAvatar() {
		// The upload runs off the main thread; each call starts a new thread.
		new Thread(new UserinfoUploadTask(this)).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result code is ignored; only whether the file exists decides, so a cancel that
		// leaves an old file still uploads it.
		if (requestCode == 3) {
			if (avatarFile.exists()) {
				uploadAvatar();
			}
		} else if (requestCode == 1) {
			if (tempPhotoFile.exists()) {
				try {
					// The temp file is deleted only after the copy succeeds; a
					// FileNotFoundException skips both the upload and the deletion.
					AppUtils.copyFile(tempPhotoFile.getAbsolutePath(),
							avatarFile.getAbsolutePath());
					uploadAvatar();
					tempPhotoFile.delete();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.profile_avatar_view:
			String[] items = new String[] { getString(R.string.camera),
					getString(R.string.gallery) };
			// Item 0 is camera and item 1 is gallery; AvatarChoiceListener gets the chosen index.
			new AlertDialog.Builder(this).setItems(items,
					new AvatarChoiceListener(this)).show();
			break;
		case R.id.profile_edit_pwd_button:
			if (!AppUtils.isLoggedIn(this)) {
				DialogUtils.showSignInPrompt(this);
			} else {
				// Signed in with an empty account, the tap does nothing.
				if(!TextUtils.isEmpty(userInfoStore.getAccount())){
					startActivity(new Intent(this, ChangePwdActivity.class));
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// Restores the files written in onSaveInstanceState, which onActivityResult needs after a
		// recreation while the camera or gallery was in front.
		if (savedInstanceState != null) {
			tempPhotoFile = (File) savedInstanceState.getSerializable("tempPhotoFile");
			avatarFile = (File) savedInstanceState.getSerializable("avatarFile");
		}

		this.userInfoStore = new UserPrefs(this);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.user_updated);

		avatarImage = (ImageView) findViewById(R.id.profile_avatar_view);
		avatarImage.setOnClickListener(this);

		nameText = (TextView) findViewById(R.id.user_account_name_text);
		accountText = (TextView) findViewById(R.id.user_account_phone);
		findViewById(R.id.profile_edit_pwd_button).setOnClickListener(this);

		findViewById(R.id.back).setOnClickListener(this);

		// Profile fields and the avatar fill only when an account is stored.
		if (!TextUtils.isEmpty(userInfoStore.getAccount())) {
			nameText.setText(userInfoStore.getName());
			accountText.setText(userInfoStore.getAccount());
			String avatarUrl = this.userInfoStore.getAvatarUrl();
			// getAvatarUrl must not return null; it is compared with equals here.
			if (!avatarUrl.equals("")) {
				com.squareup.picasso.Picasso.with(this).load(avatarUrl).transform(new ImageTransform())
						.into(avatarImage);
			} else {
				long id = 0;
				if(!this.userInfoStore.getAccount().equals("")){
					// The account must parse as a long; an empty account keeps id 0.
					id=Long.valueOf(this.userInfoStore.getAccount());
				}
				// The remainder picks a built-in avatar; e.g. account 13800000003 gives 3 and
				// avatar_3, while a remainder of 0, or a negative one from a negative id, gives
				// avatar_0.
				if (id % 6 == 1) {
					avatarImage.setImageResource(R.drawable.ic_person_avartar_1);
				} else if (id % 6 == 2) {
					avatarImage.setImageResource(R.drawable.ic_person_avartar_2);
				} else if (id % 6 == 3) {
					avatarImage.setImageResource(R.drawable.ic_person_avartar_3);
				} else if (id % 6 == 4) {
					avatarImage.setImageResource(R.drawable.ic_person_avartar_4);
				} else if (id % 6 == 5) {
					avatarImage.setImageResource(R.drawable.ic_person_avartar_5);
				} else {
					avatarImage.setImageResource(R.drawable.ic_person_avartar_0);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both files go into the bundle so onCreate can restore them for onActivityResult.
		outState.putSerializable("tempPhotoFile", tempPhotoFile);
		outState.putSerializable("avatarFile", avatarFile);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
