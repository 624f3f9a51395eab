/*
 * Shows the user's tasks from the local TaskDao table in a swipe-dismiss list, one delete-state
 * filter at a time. At creation, StartupSyncTask either requests MAIN_TASK_LIST or runs
 * PendingSyncTask, whose message 100 to TaskListHandler then makes that request. The reply reaches
 * onTaskMessage, which rewrites the table in one transaction and calls switchFilter to reload
 * tasks and refresh the adapter. Select mode uses the list's multiple choice, and the batch button
 * runs BatchEditTask, whose message 101 resets the checks. The helper Runnables and the handler
 * read and write package fields such as tasks, currentFilter, refreshing and loadedCount directly.
 */
package com.drateno.mobtask.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateno.mobtask.R;
import com.drateno.mobtask.activity.AddTaskActivity;
import com.drateno.mobtask.activity.MainActivity;
import com.drateno.mobtask.activity.TaskDetailActivity;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.TaskRequests;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.database.SubtaskDao;
import com.drateno.mobtask.database.TaskDao;
import com.drateno.mobtask.database.TransactionDao;
import com.drateno.mobtask.model.TaskRecord;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.util.AlarmScheduler;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.util.DialogUtils;
import com.drateno.mobtask.util.NotifyUtil;
import com.drateno.mobtask.view.SwipeDismissListView;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TaskListFragment extends TaskFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set by newInstance; each call replaces it with the newest fragment.
     */
    private static TaskListFragment instance;
    
    SwipeDismissListView listView;
    LayoutInflater inflater;
    
    /**
     * Holds TaskRecord objects and is replaced, not edited, by switchFilter, exitSelectMode,
     * doSearch, hideSearch and handler message 101, each followed by notifying the adapter.
     */
    List tasks;
    /**
     * Delete state passed to getTasksByDeleteState. States 0, 1 and 2 have their own empty texts,
     * and onTaskMessage stores 3 for deleted or hidden rows.
     */
    int currentFilter = 0;
    TaskListAdapter adapter;
    UserPrefs userSession;
    TaskRequests taskApi;
    TaskDao taskDao;
    SubtaskDao subTaskDao;
    ContactDao contactDao;
    TransactionDao pendingOpDao;
    PopupWindow loadingPopup;
    Dialog progressDialog;
    
    private SwipeRefreshLayout refreshLayout;
    private Button batchButton;
    private LinearLayout emptyView;
    private TextView emptyText;
    
    boolean selectMode;
    /**
     * Read by toggleSelectAll before it flips the flag. When it is true, the next toggle unchecks
     * every row.
     */
    boolean allChecked;
    /**
     * Set true whenever MAIN_TASK_LIST is requested and false when its result or message arrives.
     * While it is true, onRefresh ignores pulls.
     */
    boolean refreshing = false;
    /**
     * Offset for the next list request. It grows by pageSize only when a reply returns a full
     * page.
     */
    int loadedCount = 0;
    int pageSize = 0;
    /**
     * Row position stored by onItemClick and later dismissed by ScrollToItemTask.
     */
    int clickedPosition;
    private boolean hasMore = false;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    private final long cacheExpiryMillis = 24 * 60 * 60 * 1000;
    
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * fragment. Worker threads post codes 100 and 101 to it.
     */
    Handler handler;

    private static final int REQ_ADD_TASK = 100;
    /**
     * A result of 201 from this request takes the delayed dismiss path in onActivityResult.
     */
    private static final int REQ_TASK_DETAIL = 200;

    public TaskListFragment() {
		super();
		handler = new TaskListHandler(this);
	}

	/**
     * Static factory to create the fragment.
     */
    public static TaskListFragment newInstance() {
        instance = new TaskListFragment();
        return instance;
    }

    // ------------------------------------------------------------------
    // Sync helpers
    // ------------------------------------------------------------------

    void syncTasks(boolean showProgress) {
        // The banner appears only when showProgress is set and isAdded() returns true. The sync thread
        // starts either way.
        if (showProgress && isAdded()) {
            TextView label = new TextView(getActivity());
            // The banner spans the screen width and is 30 dp tall. It is placed 75 dp down from
            // the top of the listView's window.
            label.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                    AppUtils.dpToPx(getActivity(), 30.0f)));
            label.setGravity(Gravity.CENTER);
            label.setText(getString(R.string.sync_data));
            label.setTextColor(getResources().getColor(R.color.standard_white));
            label.setBackgroundColor(getResources().getColor(R.color.color_orange));

            loadingPopup = new PopupWindow(label, getResources().getDisplayMetrics().widthPixels, AppUtils.dpToPx(getActivity(), 30.0f));
            loadingPopup.setFocusable(true);
            loadingPopup.showAtLocation(listView, Gravity.TOP, 0, AppUtils.dpToPx(getActivity(), 75.0f));
        }
        // When the sync finishes, TaskListHandler dismisses loadingPopup on message 100.
        Thread thread = new Thread(new PendingSyncTask(this));
        thread.start();
    }

    // ------------------------------------------------------------------
    // Selection mode
    // ------------------------------------------------------------------

    public final void enterSelectMode() {
        // allChecked is set true only so that toggleSelectAll, seeing true, unchecks every row,
        // greys the button, and leaves the flag false.
        selectMode = true;
        allChecked = true;
        batchButton.setVisibility(View.VISIBLE);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        toggleSelectAll();
    }

    /**
     * Reloading tasks here also drops any search results that were showing.
     */
    public final void exitSelectMode() {
        selectMode = false;
        batchButton.setVisibility(View.GONE);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        tasks = taskDao.getTasksByDeleteState(currentFilter);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets every row to the opposite of allChecked and colours the button to match: red when all
     * rows are checked, grey when none are. Then it flips the flag. With an empty list, nothing
     * changes except the flag.
     */
    public final void toggleSelectAll() {
        for (int i = 0; i < tasks.size(); i++) {
            if (allChecked) {
                listView.setItemChecked(i, false);
                batchButton.setTextColor(getResources().getColor(R.color.deep_grey));
                batchButton.setBackgroundColor(Color.parseColor("#efefef"));
            } else {
                listView.setItemChecked(i, true);
                batchButton.setTextColor(getResources().getColor(R.color.standard_white));
                batchButton.setBackgroundResource(R.drawable.red);
            }
        }
        allChecked = !allChecked;
    }

    /**
     * Any result for this request goes through onActivityResult's general branch, which reloads
     * the current filter.
     */
    public final void addTask() {
        startActivityForResult(new Intent(getActivity(), AddTaskActivity.class), REQ_ADD_TASK);
    }

    /**
     * Walks the checked rows of the list and acts only where getCreatorId() equals the user's uid.
     * Each match sends DEL_TASK and drops the local row without waiting for a reply, then filter 2
     * is shown.
     */
    public final void deleteSelectedTasks() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < tasks.size(); i++) {
            TaskRecord record = (TaskRecord) tasks.get(i);
            // The null check matters because getCheckedItemPositions returns null while the list's
            // choice mode is none.
            if (checked != null && checked.get(i) && record.getCreatorId().equals(userSession.getUid())) {
                String taskId = record.getTaskId();
                String[] request = taskApi.deleteTaskRequest(taskId);
                startTaskWithCode(ApiEndpoint.DEL_TASK, request[0], request[1], 0);
                taskDao.deleteTask(taskId);
            }
        }
        // Filter 2 is shown whatever filter was active before.
        switchFilter(2);
    }

    // ------------------------------------------------------------------
    // Fragment lifecycle
    // ------------------------------------------------------------------

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main, null);

        listView = (SwipeDismissListView) root.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swiperefresh);
        // The four colour resources set the cycle of the refresh spinner.
        refreshLayout.setColorScheme(R.color.color_scheme_1_1, R.color.color_scheme_2_1, 
                R.color.color_scheme_3_1, R.color.color_scheme_4_1);
        refreshLayout.setOnRefreshListener(this);
        
        batchButton = (Button) root.findViewById(R.id.task_delete);
        batchButton.setOnClickListener(this);
        emptyView = (LinearLayout) root.findViewById(R.id.empty_view);
        emptyText = (TextView) root.findViewById(R.id.empty_text);
        
        return root;
    }

    @Override
    public final void onRefresh() {
        // A pull while a list request is pending is ignored. Otherwise the queue is replayed
        // without the banner, and message 100 then requests the list.
        if (!refreshing) {
            // The first-login flag is cleared on the first pull, as it also is in onStop.
            if (userSession.isFirstLoginRefresh()) {
                userSession.setFirstLoginRefresh(false);
            }
            syncTasks(false);
        }
    }

	@Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result except 201 from task details reloads the current filter. A 201 from details
        // dismisses the tapped row at 200 ms and reloads the list at 600 ms, 400 ms later.
        if (requestCode != REQ_TASK_DETAIL || resultCode != 201) {
            switchFilter(currentFilter);
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            new Handler().postDelayed(new ScrollToItemTask(this), 200L);
            new Handler().postDelayed(new RefreshListTask(this), 600L);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The DAOs and helpers are built here, before any view exists. StartupSyncTask,
        // switchFilter and the worker tasks all depend on them.
        taskDao = new TaskDao(getActivity());
        userSession = new UserPrefs(getActivity());
        subTaskDao = new SubtaskDao(getActivity());
        taskApi = new TaskRequests(getActivity());
        contactDao = new ContactDao(getActivity());
        pendingOpDao = new TransactionDao(getActivity());

        // Start the initial sync after a short delay
        new Handler().postDelayed(new StartupSyncTask(this), 300L);
        NotifyUtil.cancel(getActivity(), R.drawable.ic_signature);
    }
    
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This first switchFilter call creates the adapter, so doSearch and hideSearch need it to
        // have run.
        switchFilter(currentFilter);
    }

    @Override
    public final void onTaskResult(ApiEndpoint type, Object result) {
        // Results that arrive after the fragment is detached are dropped.
        if (isAdded()) {
            if (type == ApiEndpoint.MAIN_TASK_LIST) {
                // Only the list request's outcome resets the refresh state; results of other types
                // change nothing.
                refreshing = false;
                refreshLayout.setRefreshing(false);
            } else if (type == ApiEndpoint.EDIT_TASK_TYPE) {
            	
            } else {
            }
        }
    }

    @Override
    public final void onTaskMessage(ApiEndpoint type, String response) {
        if (isAdded()) {
            // Only the list reply is parsed; other types return here without touching the refresh
            // state.
            if (type != ApiEndpoint.MAIN_TASK_LIST) {
                return;
            }
            refreshing = false;
            refreshLayout.setRefreshing(false);
            try {
                JSONObject json = new JSONObject(response);
                if (Integer.parseInt(json.optString("code")) == 200) {
                    if (json.has("data")) {
                        JSONArray data = json.getJSONArray("data");
                        // Wiping and reinserting the table happens inside one database
                        // transaction.
                        taskDao.getDb().beginTransaction();

                        // Local progress and delete marks are read before deleteAll, so they can
                        // be carried over to the new rows by task id.
                        Map progressCache = taskDao.getProgressMap();
                        Map deletedStates = taskDao.getDeletedStateMap();
                        // Every local row is removed, so tasks missing from this reply disappear
                        // locally.
                        taskDao.deleteAll();

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            String taskId = "";
                            String name = "";
                            int progress = 0;
                            String creatorId = "";
                            String executorId = "";
                            String remark = "";
                            String status = "";
                            String editTime = "";
                            String createTime = "";
                            String userTaskState = "";
                            int unreadNum = 0;
                            String mainExpiryTime = "0";
                            String expiryTime = "0";

                            if (item.has("task_id")) {
                                taskId = item.optString("task_id");
                            }
                            if (item.has("task_name")) {
                                name = item.optString("task_name");
                            }
                            if (item.has("task_progress")) {
                                progress = item.optInt("task_progress");
                            }
                            if (item.has("task_create_id")) {
                                creatorId = item.optString("task_create_id");
                            }
                            if (item.has("task_executor_id")) {
                                executorId = item.optString("task_executor_id");
                            }
                            if (item.has("task_remark")) {
                                remark = item.optString("task_remark");
                            }
                            if (item.has("task_state")) {
                                status = item.optString("task_state");
                            }
                            if (item.has("task_edit_time")) {
                                editTime = item.optString("task_edit_time");
                            }
                            if (item.has("task_create_time")) {
                                createTime = item.optString("task_create_time");
                            }
                            if (item.has("user_task_state")) {
                                userTaskState = item.optString("user_task_state");
                            }
                            if (item.has("unread_num")) {
                                // A non-numeric unread_num throws and abandons the whole reply.
                                unreadNum = Integer.parseInt(item.optString("unread_num"));
                            }

                            // A missing task_state leaves "" and parseInt throws, rolling back.
                            // For example, state "1" maps to 0, state "2" maps to 1, or to 3 if
                            // the id had a local delete mark. is_hidden "1" then forces 3.
                            int actuStatus = Integer.parseInt(status);
                            if (status.equals("1")) {
                                actuStatus = Integer.parseInt(status) - 1;
                            } else if (deletedStates.get(taskId) != null) {
                                actuStatus = 3;
                            } else {
                                actuStatus = Integer.parseInt(status) - 1;
                            }

                            if (item.has("is_hidden") && item.optString("is_hidden").equals("1")) {
                                actuStatus = 3;
                            }

                            if (item.has("main_expiry_time")) {
                                mainExpiryTime = item.optString("main_expiry_time");
                            }

                            if (item.has("expiry_time")) {
                                expiryTime = item.optString("expiry_time");
                            }

                            // -100 is passed when no local progress was cached for this id.
                            int existingProgress = -100;
                            if (progressCache.get(taskId) != null) {
                                existingProgress = (Integer) progressCache.get(taskId);
                            }

                            // The local insert time is the current epoch milliseconds, stored as a
                            // string.
                            taskDao.insertTask(taskId, name, progress, String.valueOf(System.currentTimeMillis()),
                                    actuStatus, remark, creatorId, executorId, editTime, existingProgress, createTime,
                                    userTaskState, unreadNum, expiryTime, mainExpiryTime);
                        }

                        // Marking the transaction successful before ending it commits it. The
                        // finally block then sees no open transaction and does nothing.
                        taskDao.getDb().setTransactionSuccessful();
                        taskDao.getDb().endTransaction();

                        // For example, with pageSize 20, a 20-item reply sets hasMore and moves
                        // loadedCount from 0 to 20, while a 12-item reply clears hasMore.
                        if (data.length() == pageSize) {
                            hasMore = true;
                            loadedCount += pageSize;
                        } else {
                            hasMore = false;
                        }
                    }

                    // Runs for any code-200 reply, even one without data.
                    switchFilter(currentFilter);
                    // scheduleExpiryAlarms runs after every code-200 reply, after the table is
                    // rewritten.
                    AlarmScheduler.scheduleExpiryAlarms(getActivity());
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            } finally {
                // A reply that fails midway rolls back, so the stored rows stay as they were.
                if (taskDao.getDb().inTransaction()) {
                    taskDao.getDb().endTransaction();
                }
            }
        }
    }

    /**
     * Filters 0, 1 and 2 each have their own empty text. Any other value shows the empty view with
     * whatever text it had before. The adapter is created once, and later calls only notify it.
     * getActivity() must return a MainActivity or the cast below throws.
     */
    public final void switchFilter(int filter) {
        // Emptiness comes from countTasks, while the rows come from a separate
        // getTasksByDeleteState query.
        if (taskDao.countTasks(filter) != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            switch (filter) {
                case 0:
                    emptyText.setText(getString(R.string.no_executed_tasks));
                    break;
                case 1:
                    emptyText.setText(getString(R.string.no_un_executed_tasks));
                    break;
                default:
                    if (filter == 2) {
                        emptyText.setText(getString(R.string.no_deleted_tasks));
                    }
                    break;
            }
        }

        // Every reload leaves select mode, even when called from the handler.
        selectMode = false;
        currentFilter = filter;
        tasks = taskDao.getTasksByDeleteState(filter);
        // If the query returns null, the adapter is neither created nor notified.
        if (tasks != null) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new TaskListAdapter(this);
                listView.setAdapter(adapter);
            }
        }
        ((MainActivity) getActivity()).updateFilterView();
    }

    /** True while the list shows what doSearch found. */
    private boolean searched;

    /**
     * MainActivity shows its search panel; doSearch then lists the tasks of the current filter
     * whose title holds the panel's text, and hideSearch lists them all again. hideSearch does
     * not call back into MainActivity, which calls it from updateFilterView.
     */
    public final void showSearch() {
        ((EditText) getActivity().findViewById(R.id.search_input)).setText("");
    }

    /**
     * Needs the adapter that switchFilter created in onViewCreated.
     */
    public final void doSearch() {
        String text = ((EditText) getActivity().findViewById(R.id.search_input)).getText().toString();
        // The search covers only the rows of the current filter.
        tasks = taskDao.searchTasks(currentFilter, text);
        searched = true;
        adapter.notifyDataSetChanged();
    }

    /** Relists only after a search: switchFilter, which also calls it, has just loaded the list. */
    public final void hideSearch() {
        if (searched) {
            searched = false;
            tasks = taskDao.getTasksByDeleteState(currentFilter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Stopping also clears the first-login flag, so it lasts until the first pull or stop.
        if (userSession.isFirstLoginRefresh()) {
            userSession.setFirstLoginRefresh(false);
        }
    }

    
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            // The batch button is the only view handled here.
            case R.id.task_delete:
                // The button becomes visible through enterSelectMode, which sets multiple choice.
                // In choice mode none, this array would be null.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                boolean hasSelection = false;
                for (int i = 0; i < tasks.size(); i++) {
                    if (checked.get(i)) {
                        hasSelection = true;
                        break;
                    }
                }

                // With no row checked, nothing happens and select mode stays on.
                if (hasSelection) {
                    // When online, a worker runs the batch, and message 101 closes the wait
                    // dialog. When offline, each checked row and its subtasks are deleted only
                    // locally, with no creator check and nothing queued.
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                    	progressDialog = DialogUtils.createWaitDialog(getActivity());
                    	progressDialog.show();
                        Thread thread = new Thread(new BatchEditTask(this,checked));
                        thread.start();
                    } else {
                    	for (int i = 0; i < tasks.size(); i++) {
                            if (checked.get(i)&&tasks.size()>i) {
                                String taskId = ((TaskRecord) tasks.get(i)).getTaskId();
                                taskDao.deleteTask(taskId);
                                subTaskDao.deleteByTask(taskId);
                            }
                        }
                    }
                    
                    // This runs right after the thread starts, so the list reloads before
                    // BatchEditTask finishes. Message 101 reloads it again afterwards.
                    exitSelectMode();
                }
                return;
        }
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // In select mode, a tap only recolours the button: red if any row is checked, grey if
        // none. The ListView itself toggles the row.
        if (selectMode) {
            boolean hasSelection = false;
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < tasks.size(); i++) {
                if (checked.get(i)) {
                    hasSelection = true;
                    break;
                }
            }
            if (hasSelection) {
            	batchButton.setTextColor(getResources().getColor(R.color.standard_white));
                batchButton.setBackgroundResource(R.drawable.red);
            } else {
            	batchButton.setTextColor(getResources().getColor(R.color.deep_grey));
            	batchButton.setBackgroundColor(Color.parseColor("#efefef"));
            }
        } else {
            // The position is kept so ScrollToItemTask can dismiss this row after details return
            // 201.
            clickedPosition = position;
            Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
            intent.putExtra("main_task_id", ((TaskRecord) tasks.get(position)).getTaskId());
            startActivityForResult(intent, REQ_TASK_DETAIL);
        }
    }
}
