/*
 * Shows one discussion item full screen, as text or as an image, chosen by the text_boolean extra,
 * which defaults to text. Text goes through EmojiHelper into contentText. For an image, the text
 * extra holds a URL (any string containing "http") or a local path; Picasso loads it into
 * talkImage with TalkDetailPhotoHandler as callback, and the poster's name and time show above it.
 * The save control writes the bitmap field as a JPEG into a teamwork folder on external storage;
 * this class never assigns bitmap itself.
 */
package com.drateno.mobtask.activity;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.emoji.EmojiHelper;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.view.photo.PhotoBrowser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TalkDetailActivity extends BaseActivity implements
		View.OnClickListener {

	TextView contentText;
	ImageView talkImage;
	/**
	 * Image to save; the save control does nothing while this is null.
	 */
	Bitmap bitmap;
	/**
	 * Released in onDestroy when not null.
	 */
	PhotoBrowser photoBrowser;
	RequestCreator imageRequest;
	LinearLayout expandLayout;
	/**
	 * Raw text extra, either message text or image source; also hashed to name the saved file, so
	 * it must not be null.
	 */
	private String text;
	private ProgressBar progressBar;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right_two:
			if (bitmap != null) {
				// The folder sits at the external storage root; mkdir makes only this last level.
				File dir = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "teamwork");
				if (!dir.exists()) {
					dir.mkdir();
				}
				// Named by the MD5 of the source text, so saving the same image again finds the
				// file, skips the write and still reports the location.
				File file = new File(dir.getAbsolutePath() + File.separator
						+ AppUtils.toMd5(text.getBytes()) + ".jpg");
				if (!file.exists()) {
					try {
						file.createNewFile();
						FileOutputStream fos = new FileOutputStream(file);
						// Quality 100 is the JPEG maximum.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
						// The media scan lets gallery apps see the new file.
						MediaScannerConnection.scanFile(this, new String[] { file
								.getAbsolutePath() }, null, null);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// Deleting a partial file makes the toast report failure and lets a later
						// save try again.
						file.delete();
					} catch (IOException e) {
						e.printStackTrace();
						file.delete();
					}
				}
				// A failed write leaves no file behind, so the toast tells of the failure instead.
				Toast.makeText(
						this,
						!file.exists() ? getString(R.string.file_save_fail) : getString(R.string.file_save_to_location,
								file.getParentFile().getAbsolutePath()),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_talk_detail);

		findViewById(R.id.back).setOnClickListener(this);
		((ImageView) findViewById(R.id.right_one))
				.setImageResource(R.drawable.ic_content_copy);
		LinearLayout saveLayout = (LinearLayout) findViewById(R.id.right_two);
		saveLayout.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.title);
		// The from_desc extra picks the task description title over the detail title.
		if(getIntent().getBooleanExtra("from_desc", false)){
			//from task desc
			titleText.setText(getString(R.string.task_desc_title));			
		} else {
			titleText.setText(getString(R.string.task_detail_title));
		}

		contentText = (TextView) findViewById(R.id.talk_text);
		talkImage = (ImageView) findViewById(R.id.talk_detail_image);
		// 全文
		expandLayout = (LinearLayout) findViewById(R.id.orig_layout);
		progressBar = (ProgressBar) findViewById(R.id.talk_image_progress);

		boolean isText = getIntent().getBooleanExtra("text_boolean", true);
		text = getIntent().getStringExtra("text");
		if (isText) {
			progressBar.setVisibility(View.GONE);
			saveLayout.setVisibility(View.GONE);
			talkImage.setVisibility(View.GONE);
			contentText
					.setText(new EmojiHelper(this).toEmojiSpannable(this, text));
		} else {// 图片
			findViewById(R.id.talk_user_layout).setVisibility(View.VISIBLE);
			// 用户名
			String nickname = getIntent().getStringExtra("talk_name");
			// 发言的时间
			String stime = getIntent().getStringExtra("talk_time");
			// A missing or empty time becomes 0, the epoch start, so Long.valueOf does not fail on
			// it.
			if (stime == null || stime.equals("")) {
				stime = "0";
			}
			((TextView) findViewById(R.id.talker_name)).setText(nickname);
			((TextView) findViewById(R.id.talk_time)).setText(new SimpleDateFormat(
					"yyyy.MM.dd HH:mm").format(new Date(Long.valueOf(stime))));

			progressBar.setVisibility(View.VISIBLE);
			saveLayout.setVisibility(View.VISIBLE);
			this.contentText.setVisibility(View.GONE);
			expandLayout.setVisibility(View.GONE);

			TalkDetailPhotoHandler callback = new TalkDetailPhotoHandler(this);
			// An empty source, or a local path that does not exist, loads nothing and leaves the
			// progress bar showing.
			if (!this.text.equals("")) {
				if (this.text.contains("http")) {
					imageRequest = Picasso.with(this).load(text).noFade();
					imageRequest.into(talkImage, callback);
				} else {
					File file = new File(this.text);
					if (file.exists()) {
						imageRequest = Picasso.with(this).load(file).noFade();
						imageRequest.into(talkImage, callback);
					}
				}
			}
		}

		// Text over 100 characters hides the expand layout; the image branch has already hidden
		// it.
		if (this.text.length() > 100) {
			expandLayout.setVisibility(View.GONE);
		}

		expandLayout.setOnClickListener(new TalkDetailBackClickListener(this));

		this.contentText.setOnClickListener(new TalkDetailCloseClickListener(
				this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (photoBrowser != null) {
			photoBrowser.release();
		}
	}

}
