/*
 * Lets the user attach a description and one picture to a subtask and upload them. Tapping the
 * photo offers the camera (request 102) or the in-app gallery TalkCheckPhoto (request 101). Either
 * way the chosen picture is copied into the CacheDirHelper directory, and imagePath points to that
 * copy. The save button shows a wait dialog and passes imagePath to UploadSubTaskDescRunnable on a
 * new thread. tempPhotoFile links takePhoto to the camera result and is kept across recreation
 * through the saved instance state.
 */
package com.drateno.mobtask.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.adapter.CacheDirHelper;
import com.drateno.mobtask.database.TaskDao;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.util.DialogUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class SubTaskAddDesc extends BaseActivity implements OnClickListener {
	
	private ImageView photoView;
	EditText descInput;
	File tempPhotoFile;
	/**
	 * imagePath stays empty until a picture is picked; both result branches then set it to a file
	 * inside the cache directory.
	 */
	String taskId, imagePath = "";
	TaskDao taskDao;
	Dialog loadingDialog;
	private CacheDirHelper imageStorage;
	/**
	 * Set in onCreate from whether TaskDao already holds taskId.
	 */
	boolean canEdit = false;
	Handler handler = new SubTaskDescHandler(this);

	/**
	 * A path whose file does not exist leaves the preview unchanged; otherwise the picture is
	 * scaled to item_width on both sides.
	 */
	private void showImage(String path) {
		File imageFile = new File(path);
		if(imageFile.exists()) {
			Picasso.with(this)
				.load(imageFile)
				.resizeDimen(R.dimen.item_width, R.dimen.item_width)
				.into(photoView);
		}
	}
	
	// the camera writes the picture into a temp file on external storage
	static void takePhoto(SubTaskAddDesc activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File storageDir = Environment.getExternalStorageDirectory();
		String timestamp = String.valueOf(System.currentTimeMillis());
		String fileName = new UserPrefs(activity).getUid() + "_" + timestamp + "_temp.jpg";
		activity.tempPhotoFile = new File(storageDir, fileName);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.tempPhotoFile));
		activity.startActivityForResult(intent, 102);
	}
	
	static void openGallery(SubTaskAddDesc activity) {
		Intent intent = new Intent(activity, TalkCheckPhoto.class);
		// Tells the gallery it was opened from this screen; a pick comes back as result 200 with a
		// "path" extra.
		intent.putExtra("from_add_desc", true);
		activity.startActivityForResult(intent, 101);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 101 && intent != null) {
			switch (resultCode) {
				case 200:
					// This local imagePath shadows the field: the preview below uses the gallery
					// path, while the field gets the cached copy.
					String imagePath = intent.getStringExtra("path");
					// Hashing the source path together with the current time gives each pick a new
					// cache name, so picking the same picture twice makes two files.
					String photoCachePath = imageStorage.cacheDir.getAbsolutePath() + File.separator + CacheDirHelper.md5(imagePath + System.currentTimeMillis());
					try {
						AppUtils.copyFile(imagePath, photoCachePath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					AppUtils.scanFile(photoCachePath + "");
					this.imagePath = photoCachePath;
					showImage(imagePath);
					break;
			}
		} else if (requestCode == 102) {
			switch (resultCode) {
				case RESULT_OK:
					String newCachePath = imageStorage.cacheDir.getAbsolutePath() + File.separator + CacheDirHelper.md5(tempPhotoFile.getAbsolutePath() + System.currentTimeMillis());
					try {
						AppUtils.copyFile(tempPhotoFile.getAbsolutePath(), newCachePath);
						// The temp file is removed once copied, so camera pictures do not pile up
						// in external storage.
						if(tempPhotoFile.exists())
							tempPhotoFile.delete();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					imagePath = newCachePath;
					showImage(imagePath);
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_container:
			finish();
			break;
		case R.id.photo_image_view:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_alert_title));
			// Item 0 is take photo and item 1 is open gallery; SubTaskDescChoiceListener receives
			// the picked index.
			builder.setItems(new String[]{getString(R.string.dialog_take_photo), getString(R.string.dialog_open_gallery)}, 
					new SubTaskDescChoiceListener(this));
			AlertDialog photoChoice = builder.create();
			photoChoice.show();
			break;
		case R.id.save_container:
			// The dialog is shown on the UI thread before the worker starts, so it covers the
			// whole upload.
			loadingDialog.show();
			new Thread(
					new UploadSubTaskDescRunnable(this, imagePath))
					.start();
			break;		
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subtask_add_desc);
		taskId = getIntent().getStringExtra("task_id");
		taskDao = new TaskDao(this);
		canEdit = taskDao.exists(taskId);
		imageStorage = new CacheDirHelper(this);
		LinearLayout backContainer = (LinearLayout) findViewById(R.id.back_container);
		backContainer.setOnClickListener(this);
		LinearLayout saveContainer = (LinearLayout) findViewById(R.id.save_container);
		ImageView saveImage = (ImageView) findViewById(R.id.save_button);
		saveImage.setImageResource(R.drawable.ok_send_btn);
		saveContainer.setVisibility(View.VISIBLE);
		saveContainer.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.title_subtask_desc));
		descInput = (EditText) findViewById(R.id.desc_edittext);
		photoView = (ImageView) findViewById(R.id.photo_image_view);
		photoView.setOnClickListener(this);
		loadingDialog = DialogUtils.createWaitDialog(this);
		// The camera's file outlives this screen if the system recreates it while the camera is open.
		if (savedInstanceState != null) {
			tempPhotoFile = (File) savedInstanceState.getSerializable("temp_photo_file");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("temp_photo_file", tempPhotoFile);
	}
		
}
