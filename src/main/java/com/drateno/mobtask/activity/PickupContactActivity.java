/*
 * Lets the user pick a contact as a task's executor. onCreate first fills the list from contacts
 * already stored through ContactDao, then asks the server for the contact list. When that reply
 * arrives, onTaskMessage rewrites the stored contacts in one database transaction and calls
 * buildIndex again to redraw. Tapping an entry sends an executor change for the intent's task id.
 * A 200 reply updates the local task or subtask row, returns the chosen participant id to the
 * caller and closes the screen, with contacts, selectedPosition and selectedUid linking the tap to
 * that reply.
 */
package com.drateno.mobtask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.TaskMemberRequest;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.database.SubtaskDao;
import com.drateno.mobtask.database.TaskDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.util.ContactUtils;
import com.drateno.mobtask.util.DialogUtils;
import com.drateno.mobtask.view.PinnedHeaderListView;
import com.drateno.mobtask.view.SectionCountIndexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickupContactActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private PinnedHeaderListView contactList;
    private PickupContactAdapter adapter;
    private String[] sectionTitles;
    private Integer[] sectionCounts;
    private SectionCountIndexer sectionIndex;
    /**
     * Raw list of Participant objects; buildIndex replaces it and onItemClick indexes it by the
     * tapped position.
     */
    private List contacts = new ArrayList();
    private TaskMemberRequest contactRequests;
    /**
     * Read from the "maintask" extra, defaulting to true; decides whether a successful executor
     * change is written through TaskDao or SubtaskDao.
     */
    private boolean isMainTask = true;
    private String taskId;
    private String selectedUid;
    /**
     * Kept from the tap so the EDIT_TASK_EXE reply can fetch the same Participant from contacts.
     */
    private int selectedPosition;
    private ContactDao contactDao;

    // 显示确认对话框
    static void showConfirmDialog(PickupContactActivity activity, String contactValue) {
        // Builds a choice dialog whose confirm action is a PickupCallListener carrying
        // contactValue and whose cancel action is a PickupCancelListener, and shows it at once.
        DialogUtils.createChoiceDialog(activity, activity.getString(R.string.pickup_confirm_title),
                activity.getString(R.string.pickup_confirm_msg),
                new PickupCallListener(activity, contactValue),
                new PickupCancelListener(activity)).show();
    }

    /**
     * Reloads all stored contacts, sorts them and groups them by the first letter of sortName,
     * falling back to name and then to "#". Titles keep the order in which letters first appear in
     * the sorted list, and counts give each section's size; e.g. sortNames "an", "bo", "bu" give
     * titles [A, B] and counts [1, 2]. With no contacts nothing after the load runs, so the
     * adapter and pinned header stay as they were.
     */
    private void buildIndex() {

        Map sectionIndexer;

        contacts = contactDao.loadAllContacts();

        ContactUtils.sortContacts(this.contacts);

        if (!this.contacts.isEmpty()) {
            sectionIndexer = new HashMap();
            List sectionList = new ArrayList();
            for (int i = 0; i < contacts.size(); i++) {
                String sectionValue;
                Participant curContact = (Participant) contacts.get(i);
                if (curContact.sortName.length() > 0) {
                    sectionValue = curContact.sortName.substring(0, 1)
                            .toUpperCase();
                } else {
                    if (curContact.name.length() > 0) {
                        sectionValue = curContact.name.substring(0, 1)
                                .toUpperCase();
                    } else {
                        sectionValue = "#";
                    }
                }
                // sectionList keeps the order while the map holds a running count per letter: a
                // letter's first sighting starts at 1 and each later one adds 1.
                if (sectionList.contains(sectionValue)) {
                    sectionIndexer.put(
                            sectionValue,
                            ((Integer) sectionIndexer.get(sectionValue))
                                    .intValue() + 1);
                } else {
                    sectionList.add(sectionValue);
                    sectionIndexer.put(sectionValue, 1);
                }
            }
            sectionTitles = new String[sectionList.size()];
            sectionCounts = new Integer[sectionList.size()];
            sectionList.toArray(sectionTitles);
            // Copies the counts into an array aligned index for index with sectionTitles, which
            // together build the SectionCountIndexer.
            for (int i = 0; i < sectionTitles.length; i++) {
                sectionCounts[i] = (Integer) sectionIndexer.get(sectionTitles[i]);
            }
            sectionIndex = new SectionCountIndexer(sectionTitles, sectionCounts);
            if (adapter == null) {
                adapter = new PickupContactAdapter(this, contacts,
                        sectionIndex, this);
                contactList.setAdapter(adapter);
            } else {
                // A new adapter is built on each rebuild because the list and section index are
                // new objects.
                contactList.setAdapter(adapter = new PickupContactAdapter(this, contacts, sectionIndex, this));
            }

            // The adapter also serves as scroll listener, and the header view is inflated against
            // the list without being attached to it.
            contactList.setOnScrollListener(adapter);
            View localView = LayoutInflater.from(this).inflate(
                    R.layout.contact_header, this.contactList, false);
            contactList.setPinnedHeaderView(localView);
        }
    }

    @SuppressWarnings("null")
    @Override
    public final void onTaskMessage(ApiEndpoint event, String message) {
        if (event == ApiEndpoint.GET_CONTACTS) {
            try {
                JSONObject response = new JSONObject(message);
                int statusCode = Integer.parseInt(response.optString("code"));
                if (statusCode == 200) {
                    if (response.has("data")) {
                        JSONObject data = response.getJSONObject("data");
                        if (data.has("contact_list")) {
                            JSONArray participants = data
                                    .getJSONArray("contact_list");
                            int i;
                            JSONObject participant;
                            Participant tempParticipant;
                            // All deletes and saves for this reply run in one transaction, marked
                            // successful only after the whole array has been processed.
                            contactDao.getDatabase().beginTransaction();
                            for (i = 0; i < participants.length(); i++) {
                                participant = participants.getJSONObject(i);
                                String uid = "";
                                String account = "";
                                String name = "";
                                String mobile = "";
                                String avatar = "";
                                String description = "";
                                int isExist = 0;
                                int isDel=0;

                                if (participant.has("uid"))
                                    uid = participant.getString("uid");

                                if (participant.has("account"))
                                    account = participant.getString("account");

                                if (participant.has("name"))
                                    name = participant.getString("name");


                                if (participant.has("mobile"))
                                    mobile = participant.getString("mobile");


                                if (participant.has("avatar"))
                                    avatar = participant.getString("avatar");


                                if (participant.has("person_note"))
                                    description = participant.getString("person_note");


                                // An "available" value of "0" gives isExist 1; any other value, or
                                // no field at all, leaves it 0.
                                if (participant.has("available")) {
                                    if (participant.getString("available").equals("0")) {
                                        isExist = 1;
                                    } else {
                                        isExist = 0;
                                    }
                                }

                                if(participant.has("isDel")){
                                    // A non-numeric isDel throws NumberFormatException, which is
                                    // caught below and leaves the transaction unmarked.
                                    isDel  = Integer.parseInt(participant.getString("isDel"));
                                }


                                // With an empty uid the earlier row is deleted by mobile,
                                // otherwise by uid, before the new Participant is saved with
                                // pinyin forms of its name and description.
                                if (uid.equals("")) {
                                    contactDao.deleteContactByMobile(mobile);
                                } else {
                                    contactDao.deleteContactById(uid);
                                }

                                tempParticipant = new Participant(uid, account,
                                        name, mobile, ContactUtils.toPinyin(name),
                                        avatar, description,
                                        ContactUtils.toPinyin(description), isExist,isDel);
                                contactDao.saveContact(tempParticipant);
                            }
                            contactDao.getDatabase().setTransactionSuccessful();
                            contactDao.getDatabase().endTransaction();
                            // Rebuilds the list from the database so the screen shows what was
                            // just saved.
                            buildIndex();
                        }
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            } finally {
                // If parsing failed inside the loop the transaction is still open here, and ending
                // it without the success mark discards the partial writes. After the normal path
                // it is already closed, so this does nothing.
                if (contactDao.getDatabase().inTransaction()) {
                    contactDao.getDatabase().endTransaction();
                }
            }
        } else if (event == ApiEndpoint.EDIT_TASK_EXE) {
            JSONObject response;
            try {
                response = new JSONObject(message);
                // A code other than 200 leaves the screen open without any message.
                if (Integer.parseInt(response.optString("code")) == 200) {
                    if (isMainTask) {
                        new TaskDao(this).updateExeId(taskId, selectedUid);
                    } else {
                        new SubtaskDao(this).updateExecutorId(taskId,
                                selectedUid);
                    }
                    Participant selectedParticipant = (Participant) contacts
                            .get(selectedPosition);
                    String selectedParticipantId = selectedParticipant.participantId;
                    Intent backTaskDetail = new Intent();
                    // The caller receives the participant id under "uid" together with RESULT_OK.
                    backTaskDetail.putExtra("uid", selectedParticipantId);
                    setResult(RESULT_OK, backTaskDetail);
                    finish();
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_pickup);

        isMainTask = getIntent().getBooleanExtra("maintask", true);
        taskId = getIntent().getStringExtra("task_id");

        TextView title = (TextView) findViewById(R.id.add_title_text);
        title.setText(getString(R.string.local_contacts));

        LinearLayout closeWindowButton = (LinearLayout) findViewById(R.id.close_window_layout);
        closeWindowButton.setOnClickListener(new PickupContactCloseListener(
                this));

        LinearLayout addOrEditButton = (LinearLayout) findViewById(R.id.addoredit_layout);
        addOrEditButton.setVisibility(View.VISIBLE);
        addOrEditButton.setOnClickListener(new PickupContactOpenLocalListener(
                this));

        ImageView addOrEditButtonImage = (ImageView) findViewById(R.id.add_button);
        addOrEditButtonImage.setImageResource(R.drawable.local_new);

        contactList = (PinnedHeaderListView) findViewById(R.id.contact_list_view);
        contactList.setOnItemClickListener(this);
        contactDao = new ContactDao(this);
        buildIndex();

        contactRequests = new TaskMemberRequest(this);
        // fetchContacts is called twice, once for each of the two request parameters it returns.
        executeTask(ApiEndpoint.GET_CONTACTS,
                contactRequests.fetchContacts()[0],
                contactRequests.fetchContacts()[1], 0);

    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        int type;
        type = ((Participant) contacts.get(pos)).type;
        // Entries whose type is 1 do nothing on tap; any other entry starts the executor change
        // and waits for the EDIT_TASK_EXE reply.
        if (type != 1) {
            selectedPosition = pos;
            selectedUid = ((Participant) contacts.get(pos)).participantId;
            String[] params = contactRequests.editTaskExecutor(taskId,
                    selectedUid);
            executeTask(ApiEndpoint.EDIT_TASK_EXE, params[0], params[1],
                    1);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
