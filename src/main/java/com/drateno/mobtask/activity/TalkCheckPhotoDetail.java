/*
 * Previews one picture from the "path" extra and reports the user's decision. Choosing returns 200
 * with the same path, the title-bar cancel returns 201, and back finishes without setting a
 * result. The bitmap is decoded at a reduced size chosen from the file length.
 */
package com.drateno.mobtask.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;

import java.io.File;

public class TalkCheckPhotoDetail extends BaseActivity implements OnClickListener {
	private String photoPath;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.choose_photo:
			Intent i = new Intent();
			i.putExtra("path", photoPath);
			setResult(200, i);
			finish();
			break;
		case R.id.back_container:
			finish();
			break;
		case R.id.title_right_text:
			setResult(201);
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_check_photo_detail);
		LinearLayout backContainer = (LinearLayout) findViewById(R.id.back_container);
		backContainer.setOnClickListener(this);
		TextView selectPhoto = (TextView) findViewById(R.id.title);
		selectPhoto.setText(getString(R.string.dialog_open_gallery));
		// The title bar's save image is hidden, and its right text slot becomes the cancel button.
		findViewById(R.id.save_button).setVisibility(View.GONE);		
		TextView saveContainer = (TextView) findViewById(R.id.title_right_text);
		saveContainer.setText(getString(R.string.cancel));
		saveContainer.setVisibility(View.VISIBLE);
		saveContainer.setOnClickListener(this);
		Button choosePhotoBtn = (Button) findViewById(R.id.choose_photo);
		choosePhotoBtn.setOnClickListener(this);
		ImageView photoImage = (ImageView) findViewById(R.id.photo_image);
		photoPath = getIntent().getStringExtra("path");
		File imageFile = new File(photoPath);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// larger files are decoded at a stronger downsampling
		if(imageFile.length() < 300 * 1024) {
			options.inSampleSize = 2;
		} else if (imageFile.length() < 800 * 1024) {
			options.inSampleSize = 4;
		} else {
			options.inSampleSize = 6;
		}
		// decodeFile reads imageFile's path, which is the same string as photoPath.
		Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
		photoImage.setImageBitmap(bitmap);
	}
		
}
