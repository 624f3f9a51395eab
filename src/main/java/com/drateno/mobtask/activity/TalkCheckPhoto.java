/*
 * Shows a grid of photos to pick from and hands the picked path back to its caller. onCreate
 * starts LoadPhotosRunnable on a new thread only when external storage is mounted, and grid taps
 * go to PhotoItemClickListener. onActivityResult for request 101 relays the outcome: 200 passes
 * the "path" extra on with result 200, and 201 closes this screen too.
 */
package com.drateno.mobtask.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;

import java.util.ArrayList;
import java.util.List;

public class TalkCheckPhoto extends BaseActivity implements OnClickListener {
	PhotoGridAdapter photoAdapter;
	GridView gridView;
	List photoPaths;
	LayoutInflater inflater;
	boolean fromAddDesc;
	Handler handler = new PhotoAdapterHandler(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// These codes match TalkCheckPhotoDetail's results: 200 with a path when the photo is
		// chosen and 201 for cancel. Any other code, such as a plain back, leaves this screen
		// open.
		if (requestCode == 101) {
			switch (resultCode) {
			case 200:
				String path = intent.getStringExtra("path");
				Intent i = new Intent();
				i.putExtra("path", path);
				// Result 200 with "path" is what SubTaskAddDesc handles for its gallery request.
				setResult(200, i);
				finish();
				break;
			case 201:
				finish();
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
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_check_photo);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fromAddDesc = getIntent().getBooleanExtra("from_add_desc", false);
		LinearLayout backContainer = (LinearLayout) findViewById(R.id.back_container);
		backContainer.setOnClickListener(this);
		TextView selectPhoto = (TextView) findViewById(R.id.title);
		selectPhoto.setText(getString(R.string.dialog_open_gallery));
		gridView = (GridView) findViewById(R.id.grid_photos);
		gridView.setOnItemClickListener(new PhotoItemClickListener(this));
		photoPaths = new ArrayList();
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(new LoadPhotosRunnable(this)).start();
		}
	}
		
}
