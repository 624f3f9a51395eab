/*
 * Lets the user pick an expiry day on a calendar for a main task or a subtask. Intent extras
 * choose the mode. With "modify_time" set, the chosen time is sent to the server. A 200 reply in
 * onTaskMessage then writes it to the local task or subtask tables and closes the screen. Without
 * that extra, the time goes back to the caller as the "time" result extra. Before either path,
 * onDateSelected checks bounds. A subtask may not go past the parent limit passed in "time". An
 * edited main task may not go before its latest subtask expiry.
 */
package com.drateno.mobtask.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.TaskRequests;
import com.drateno.mobtask.database.SubtaskDao;
import com.drateno.mobtask.database.TaskDao;
import com.drateno.mobtask.util.DialogUtils;
import com.drateno.mobtask.view.calendarview.CalendarDayEvent;
import com.drateno.mobtask.view.calendarview.CalendarFragment;
import com.drateno.mobtask.view.calendarview.CalendarManager;
import com.drateno.mobtask.view.calendarview.OnCalendarSelectListener;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends BaseActivity implements OnCalendarSelectListener {

    /**
     * Obtained in onCreate. It delivers day selections back to this activity through
     * onDateSelected.
     */
    private CalendarManager calendarManager;
    private CalendarFragment calendarFragment;

    /**
     * In main-task mode this is the row whose expiry is updated. In subtask mode it is the parent
     * whose user expiry may be pulled earlier.
     */
    private String maintaskId;
    private String subtaskId;

    /**
     * Upper bound for a subtask's date, read from the "time" extra. A value of 0 turns the bound
     * check off.
     */
    private long maxTimeMillis;
    /**
     * Set in onDateSelected just before the request is sent. Read back in onTaskMessage, so the
     * reply is written with the value chosen for that request.
     */
    private long selectedTimeMillis;

    /**
     * True means the selection is posted to the server. False means it is returned to the caller
     * through setResult.
     */
    private boolean modifyTime = false;
    private boolean fromSubtask = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        modifyTime = getIntent().getBooleanExtra("modify_time", false);

        // 是否从子任务跳转过来，默认为 false
        fromSubtask = getIntent().getBooleanExtra("from_subtask", false);
        // If the caller passes no "time" extra, this defaults to 0, which means no upper bound for
        // subtasks.
        maxTimeMillis = getIntent().getLongExtra("time", 0);
        subtaskId = getIntent().getStringExtra("subtask_id");
        maintaskId = getIntent().getStringExtra("maintask_id");

        findViewById(R.id.action_back).setOnClickListener(new CalendarBackClickListener(this));

        TextView sectionTitle = (TextView) findViewById(R.id.title);
        sectionTitle.setText(getString(R.string.task_expi_time_set));

        calendarManager = CalendarManager.getInstance(this);
        // 将日历放入布局
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        calendarFragment = new CalendarFragment(System.currentTimeMillis(), false);
        transaction.replace(R.id.calendar_fragment, calendarFragment).commit();
        // The listener is set right after registration, so selections in this fragment reach
        // onDateSelected.
        calendarManager.attachFragment(R.id.calendar_fragment, calendarFragment);
        calendarManager.setOnCalendarSelectListener(this);
    }

    @Override
    public final void onTaskMessage(ApiEndpoint apiName, String message) {
        super.onTaskMessage(apiName, message);

        try {
            final JSONObject jb = new JSONObject(message);
            // 设置过期时间
            if (Integer.parseInt(jb.optString("code")) == 200) {
                TaskDao taskDao = new TaskDao(this);

                // 是否从子任务跳转过来
                if (fromSubtask) {
                    SubtaskDao subtaskDao = new SubtaskDao(this);
                    subtaskDao.updateExptime(subtaskId, String.valueOf(selectedTimeMillis));

                    String maintaskUserExpTime = taskDao.getUserExpTime(maintaskId);
                    // A null or empty stored value counts as 0. Then selectedTimeMillis < 0 is
                    // false and the parent is never touched.
                    long timeMillis = Long.valueOf(((maintaskUserExpTime == null) || maintaskUserExpTime.equals("")) ? "0" : maintaskUserExpTime).longValue();

                    // 如果选中时间小于主任务的用户过期时间，同步更新该时间
                    if (selectedTimeMillis < timeMillis) {
                        // Example: the parent's user expiry is 2000 and the subtask picks 1500, so
                        // the parent becomes 1500. If the subtask picks 2500, the parent stays
                        // 2000.
                        taskDao.updateUserExpTime(String.valueOf(selectedTimeMillis), maintaskId);
                    }
                } else {
                    // 主任务：更新过期时间
                    taskDao.updateExpTime(String.valueOf(selectedTimeMillis), maintaskId);
                }

                // The screen closes only on success, so after the error toast the user can pick
                // another day.
                finish();
            } else {
                // The server's "msg" is shown when present, otherwise an empty toast.
                Toast.makeText(this, jb.has("msg") ? jb.getString("msg") : "", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onTaskResult(ApiEndpoint apiName, Object result) {
        super.onTaskResult(apiName, result);
        // The result is cast to Integer. Only 0 shows the failure toast; any other value does
        // nothing here.
        int resultBoolean = ((Integer) result).intValue();

        if (resultBoolean == 0) {
            Toast.makeText(this, getString(R.string.set_expire_time_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final long getPageCode() {
        // Fixed page code handed to the base activity.
        return 1058L;
    }

    @Override
    public final void onDateSelected(CalendarDayEvent calendarDayEvent) {
        // Only events whose type is 32 are handled; all others are ignored.
        if (calendarDayEvent.type == 32L) {
            // 判断选择的时间是否大于父任务的设置

            // 子任务
            if (fromSubtask && (maxTimeMillis != 0) && (calendarDayEvent.time.toMillis(true) > maxTimeMillis)) {
                // Returning here means nothing is stored, sent or returned for an out-of-range
                // day.
                DialogUtils.createConfirmDialog(CalendarActivity.this, getString(R.string.cancel), getString(R.string.calendar_overflow), new CalendarCancelListener(this)).show();
                return;
            }

            // 任务
            if (!fromSubtask && modifyTime) {
                SubtaskDao subTaskDao = new SubtaskDao(CalendarActivity.this);
                // 获取到子任务的过期时间
                String subExptime = subTaskDao.getLatestExptime(maintaskId);
                // 子任务时间不为null且不为""
                if ((subExptime != null) && !(subExptime.equals("")) && (calendarDayEvent.time.toMillis(true) < Long.valueOf(subExptime))) {
                    DialogUtils.createConfirmDialog(CalendarActivity.this, getString(R.string.cancel), getString(R.string.main_calendar_overflow), new CalendarDismissListener(this)).show();
                    return;
                }
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendarDayEvent.time.year, calendarDayEvent.time.month, calendarDayEvent.time.monthDay, 0, 0, 0);
            // Moves the value to just before the end of the chosen day. Example: midnight M
            // becomes M + 86,400,000 − 5,000, which is 23:59:55 on the same day.
            long timeMillis1 = calendar.getTime().getTime() + DateUtils.DAY_IN_MILLIS - 5000;
            selectedTimeMillis = timeMillis1;
            if (modifyTime) {
                // The request targets the subtask id in subtask mode, otherwise the main task id.
                // The reply is handled in onTaskMessage.
                String taskId = fromSubtask ? subtaskId : maintaskId;
                TaskRequests taskRequest = new TaskRequests(CalendarActivity.this);
                String[] mapParams = taskRequest.setTaskExpireTimeRequest(taskId, String.valueOf(timeMillis1));
                executeTask(ApiEndpoint.SET_TASK_EXPIR_TIME, mapParams[0], mapParams[1], 1);
            } else {
                Intent intent = new Intent();
                // Returned as a long under "time" with RESULT_OK.
                intent.putExtra("time", timeMillis1);

                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
