/*
 * Shows a task's note in an edit box and wires the close and save buttons to NoteCancelListener
 * and NoteSaveListener. onCreate reads the task id from the "main_task_id" extra and loads the
 * record through TaskDao. It lets the user edit only when the signed-in uid matches the task's
 * executor. An existing note is shown with the cursor after its last character; an empty one
 * instead schedules NoteFocusRunnable.
 */
package com.drateno.mobtask.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.database.TaskDao;
import com.drateno.mobtask.model.TaskRecord;
import com.drateno.mobtask.prefs.UserPrefs;

/**
 * 备注
 */

public class NoteActivity extends BaseActivity {


    TaskDao taskDao;
    String taskId;
    String noteText;
    EditText contentEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        TextView title = (TextView) findViewById(R.id.add_title_text);
        title.setText(getString(R.string.title_note));

        LinearLayout left = (LinearLayout) findViewById(R.id.close_window_layout);
        left.setOnClickListener(new NoteCancelListener(this));

        LinearLayout right = (LinearLayout) findViewById(R.id.addoredit_layout);
        right.setVisibility(View.VISIBLE);
        ImageView rightimageview = (ImageView) findViewById(R.id.add_button);
        rightimageview.setImageResource(R.drawable.save);
        right.setOnClickListener(new NoteSaveListener(this));

        //任务id
        taskId = getIntent().getStringExtra("main_task_id");
        taskDao = new TaskDao(this);
        TaskRecord taskRecord = taskDao.getTask(taskId);
        noteText = taskRecord.getNote();
        contentEdit = (EditText) findViewById(R.id.content_edittext);

        String uid = new UserPrefs(this).getUid();
        // This is an exact string match of the stored uid against the task's executor id; any
        // other user gets a read-only box.
        if(uid.equals(taskRecord.getExecutorId())){
            contentEdit.setEnabled(true);
        }else{
            contentEdit.setEnabled(false);
        }

        // Null and "" both count as no note.
        if (noteText != null && !noteText.equals("")) {
            contentEdit.setText(noteText);
            // Selecting at noteText.length() puts the cursor at the end, e.g. after the fifth
            // character of "hello".
            contentEdit.setSelection(noteText.length());
        } else {
            Handler handler = new Handler();
            // The 200 ms delay runs NoteFocusRunnable only after onCreate has returned.
            handler.postDelayed(new NoteFocusRunnable(this), 200);
        }

    }

    @Override
    public final void onTaskResult(ApiEndpoint event, Object result) {
    }


    @Override
    public final void onTaskMessage(ApiEndpoint event, String message) {
        super.onTaskMessage(event, message);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

}
