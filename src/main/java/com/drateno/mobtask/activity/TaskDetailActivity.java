/*
 * Shows one task in two tabs, detail and talk, driven together by a TabHost, a ViewPager in
 * TaskDetailTabAdapter and a RadioGroup. The fragments and radio buttons are static fields, shared
 * by all instances. The main_task_id extra is required, and without it the activity finishes at
 * once. While the screen is in front, MobTaskService.currentTaskId holds the task id: onCreate and
 * onResume set it, and onPause uploads the current time as the last talk time and clears it to "".
 * Back, by key or button, returns result 202, and when the screen was opened from a notification
 * it first starts MainActivity.
 */
package com.drateno.mobtask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.adapter.TalkFragment;
import com.drateno.mobtask.adapter.TaskDetailFragment;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.TalkRequests;
import com.drateno.mobtask.database.SubtaskDao;
import com.drateno.mobtask.database.TaskDao;
import com.drateno.mobtask.model.TaskRecord;
import com.drateno.mobtask.prefs.ConfigPrefs;
import com.drateno.mobtask.service.MobTaskService;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.util.NotifyUtil;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 任务详情
 *
 */
public class TaskDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Static and never assigned in this class; onKeyDown needs talkFragment set whenever the talk
	 * tab is showing.
	 */
	static TaskDetailFragment detailFragment;
	static TalkFragment talkFragment;
	static RadioButton detailRadioButton;
	static RadioButton talkRadioButton;
	TabHost tabHost;
	private TaskDetailTabAdapter pagerAdapter;
	private TextView headerTitle;
	private RadioGroup radioGroup;
	String taskId;
	TaskDao taskDb;
	LinearLayout badgeLayout;
	private TextView badgeText;

	private ViewPager viewPager;
	private RelativeLayout overlayLayout;
	private TextView taskNameText;
	private boolean fromNotify;

	public final void showOverlay() {
		// overlayLayout grows from zero to full size on both axes over 500 ms.
		ObjectAnimator animX = ObjectAnimator.ofFloat(overlayLayout, "scaleX", new float[] { 0.0f, 1.0f });
		animX.setDuration(500L);
		animX.start();

		ObjectAnimator animY = ObjectAnimator.ofFloat(overlayLayout, "scaleY", new float[] { 0.0f, 1.0f });
		animY.setDuration(500L);
		animY.start();

		AnimatorSet set = new AnimatorSet();
		set.setDuration(500L);
		set.play(animX);
		set.play(animY);
		set.start();

		// Made visible after the animations start, so it appears at scale 0 and grows.
		overlayLayout.setVisibility(View.VISIBLE);

		Handler handler = new Handler();
		// A Handler made with no looper uses the calling thread's one, so call this on the main
		// thread; TaskDetailResultRunnable runs 1500 ms later, after the 500 ms grow.
		handler.postDelayed(new TaskDetailResultRunnable(this), 1500);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.back:
			// Opened from a notification, MainActivity is started before finishing, the same as in
			// onKeyDown.
			if(fromNotify){
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			// 202 is the result for both back paths; onKeyDown sets the same code.
			setResult(202);
			finish();
			break;
		case R.id.right_two:
			// Adding participants needs a login; otherwise sign-in opens with request code 200.
			if (!AppUtils.isLoggedIn(this)) {
				startActivityForResult(new Intent(this, SignInActivity.class),
						200);
			} else {
				Intent intent = new Intent(this, AddParticipantGridActivity.class);
				intent.putExtra("main_task_id", taskId);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskId = getIntent().getStringExtra("main_task_id");
		// Marks this task as the one open on screen; onPause clears it and onResume sets it again.
		MobTaskService.currentTaskId = taskId;
		// Cancels the notification posted under the ic_notify_logo id.
		NotifyUtil.cancel(this, R.drawable.ic_notify_logo);
		
		this.fromNotify = getIntent().getBooleanExtra("from_notify", false);
		
		if (taskId != null) {
			this.taskDb = new TaskDao(this);
			
			setContentView(R.layout.activity_tab_task_detail);
			headerTitle = (TextView) findViewById(R.id.title);
			headerTitle.setText(getString(R.string.detail_item_help));
			LinearLayout addLayout = (LinearLayout) findViewById(R.id.right_two);
			addLayout.setVisibility(View.VISIBLE);
			addLayout.setOnClickListener(this);
			LinearLayout backLayout = (LinearLayout) findViewById(R.id.back);
			backLayout.setOnClickListener(this);
			
			overlayLayout = (RelativeLayout) findViewById(R.id.task_detail_overlay);
			taskNameText = (TextView) findViewById(R.id.task_simple_title_text);
			
			// A missing record leaves the title text unset.
			TaskRecord task = taskDb.getTask(taskId);
			if (task != null) {
				taskNameText.setText(task.getTitle());
			}
			
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			tabHost.setup();
			badgeLayout = (LinearLayout) findViewById(R.id.badge_layout);
			badgeText = (TextView) findViewById(R.id.badge_text);
			
			TaskRecord record = taskDb.getTask(taskId);
			// The task's flag is the badge count; e.g. flag 3 shows "3", and flag 0 hides the
			// badge while its text is still set to "0".
			int badge = record.getFlag();
			
			if(badge > 0){
				badgeLayout.setVisibility(View.VISIBLE);
			} else {
				badgeLayout.setVisibility(View.GONE);
			}
			
			badgeText.setText(String.valueOf(badge));
			radioGroup = (RadioGroup) this.findViewById(R.id.rg_group);
			// The tags radio_button0 and radio_button1 match the detail and talk tabs, in addTab
			// order.
			detailRadioButton = (RadioButton) radioGroup
					.findViewWithTag("radio_button0");
			talkRadioButton = (RadioButton) radioGroup
					.findViewWithTag("radio_button1");
			
			radioGroup.setOnCheckedChangeListener(new TaskDetailTabCheckListener(this));

			viewPager = (ViewPager) findViewById(R.id.viewpager);
			pagerAdapter = new TaskDetailTabAdapter(this, tabHost, viewPager);

			pagerAdapter.addTab(tabHost.newTabSpec("detail").setIndicator(
					getString(R.string.tab_detail)), TaskDetailFragment.class);
			pagerAdapter.addTab(tabHost.newTabSpec("talk").setIndicator(
					getString(R.string.tab_talk)), TalkFragment.class);
			// Restores the tab whose tag onSaveInstanceState stored under "tab".
			if (savedInstanceState != null) {
				tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
			}
			
			// highlight tab
			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
				// The size is converted from 6 sp to pixels because setTextSize is given
				// COMPLEX_UNIT_PX.
				TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
						.findViewById(android.R.id.title);
				tv.setTextColor(getResources().getColor(
						R.color.new_task_hint_text));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.spToPixels(this, 6));

			}
			// Checking runs after the listener above is attached, so the listener fires if
			// the button was not already checked.
			detailRadioButton.setChecked(true);
		} else {
			// The return skips the guide setup below, which needs the layout set above.
			finish();
			return;
		}

		//引导
		final ConfigPrefs prefs = new ConfigPrefs(this);
		final RelativeLayout guideLayout = (RelativeLayout) findViewById(R.id.task_detail_guide_layout);
		
		Button signInButton = (Button) findViewById(R.id.task_detail_guide_sign_in_button);
		signInButton.setOnClickListener(new TaskDetailSignInClickListener(this, guideLayout, prefs));
		Button dismissButton = (Button) findViewById(R.id.task_detail_guide_dismiss_button);
		dismissButton.setOnClickListener(new TaskDetailDismissClickListener(this, guideLayout, prefs));
		
		// Signed-in users see the guide without its sign-in and dismiss buttons.
		if(AppUtils.isLoggedIn(this)){
			signInButton.setVisibility(View.GONE);
			dismissButton.setVisibility(View.GONE);
		} else {
			signInButton.setVisibility(View.VISIBLE);
			dismissButton.setVisibility(View.VISIBLE);
		}
		
		if(prefs.isUserGuideTwo()){
			guideLayout.setVisibility(View.VISIBLE);
		} else {
			guideLayout.setVisibility(View.GONE);
		}
		
		guideLayout.setOnClickListener(new TaskDetailHideClickListener(this, guideLayout, prefs));
		
		// A notification opens the talk tab, index 1, even over a restored tab.
		if(fromNotify){
			//点击通知进入讨论区			
			tabHost.setCurrentTab(1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		SubtaskDao subtaskDb = new SubtaskDao(this);
		// Leaving the screen resets the last progress stored by SubtaskDao.
		subtaskDb.resetLastProgress();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, the talk tab first asks talkFragment.closePanels; a false result makes handled
		// false, so the method returns false and the activity does not finish. On any other tab,
		// back sets 202 and finishes.
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 获取讨论区面板状态
			if (tabHost.getCurrentTab() == 1) {
				if (!talkFragment.closePanels()) {
					handled = false;
				}
			}
			
			if(handled){
				setResult(202);
				if(fromNotify){
					Intent intent = new Intent(this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				finish();
			}
		} else {
			// Keys other than back go to the default handling.
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 上传当前最新的讨论时间
		if (this.taskId != null) {
			TalkRequests r = new TalkRequests(this);
			// Every pause uploads the current time in ms as this task's last talk time, with -1 as
			// executeTask's last argument.
			String[] data = r.uploadLastTalkTimeRequest(this.taskId, String
					.valueOf(System.currentTimeMillis()));
			executeTask(ApiEndpoint.UPLOAD_LAST_TALK_TIME, data[0], data[1], -1);
			MobTaskService.currentTaskId="";
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Viewing the task again after another screen marks it open again in the service.
		MobTaskService.currentTaskId = taskId;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore the same tab after recreation.
		outState.putString("tab", tabHost.getCurrentTabTag());
	}
}
