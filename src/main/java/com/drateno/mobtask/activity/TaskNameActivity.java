/*
 * Shows a task name read-only: the text extra fills task_name_text under a title using the
 * tab_detail string, and the back control is wired to TaskNameBackClickListener.
 */
package com.drateno.mobtask.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;

/**
 * 查看任务名称
 *
 */
public class TaskNameActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_participant);
		TextView headerTitle = (TextView) findViewById(R.id.title);
		headerTitle.setText(getString(R.string.tab_detail));
		findViewById(R.id.back).setOnClickListener(new TaskNameBackClickListener(this));
		String text = getIntent().getStringExtra("text");
		TextView nameText = (TextView) findViewById(R.id.task_name_text);
		nameText.setText(text);
	}
}
