/*
 * Shows the stored contacts in a list with pinned letter headers and a letter side bar, then
 * refreshes them from the server. onCreate draws whatever ContactDao already holds and then
 * requests the contact list. onTaskMessage writes the returned contacts to the database in one
 * transaction and redraws through refreshSections. refreshSections groups the sorted contacts by
 * the first letter of their pinyin, giving per-letter counts to SectionCountIndexer and the blade
 * view. The invite button's state follows the adapter's checked contacts.
 */
package com.drateno.mobtask.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.TaskMemberRequest;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.util.ContactUtils;
import com.drateno.mobtask.view.BladeView;
import com.drateno.mobtask.view.PinnedHeaderListView;
import com.drateno.mobtask.view.SectionCountIndexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendContactsActivity extends BaseActivity {
    private List contacts = new ArrayList();
    PinnedHeaderListView contactList;
    private BladeView bladeView;
    private Integer[] sectionCounts;
    SectionCountIndexer sectionInfo;
    FriendContactsAdapter adapter;
    private Button inviteButton;
    private ContactDao contactDao;
    private TaskMemberRequest contactsRequest;

    /**
     * Reloads and sorts every stored contact and rebuilds the section data and adapter; if the
     * store is empty nothing is rebuilt, so any earlier adapter stays on screen.
     */
    private void refreshSections() {
        contacts = contactDao.loadAllContacts();
        ContactUtils.sortContacts(contacts);
        if (!contacts.isEmpty()) {
            // count contacts per first letter of their sort key
            HashMap countMap = new HashMap();
            ArrayList firstList = new ArrayList();
            String sectionStr = "";
            Iterator iterator = contacts.iterator();
            while (iterator.hasNext()) {
                Participant nextMember = (Participant) iterator.next();
                // The section key is the first pinyin character in upper case; an empty pinyin
                // goes under "#".
                String first = nextMember.namePinyin.length() > 0 ? nextMember.namePinyin.substring(0, 1).toUpperCase() : "#";
                // firstList keeps letters in the order first seen, so sorted names "an", "ben",
                // "bo" give sectionStr "AB" with counts A=1 and B=2.
                if (firstList.contains(first)) {
                    Integer count = (Integer) countMap.get(first);
                    countMap.put(first, Integer.valueOf(count.intValue() + 1));
                } else {
                    firstList.add(first);
                    countMap.put(first, Integer.valueOf(1));
                    sectionStr = sectionStr + first;
                }
            }
            // Counts line up with BladeView.letters, and letters with no contacts get 0. A first
            // letter that is not in BladeView.letters gets no slot in the counts.
            sectionCounts = new Integer[BladeView.letters.length];
            bladeView.setCurSections(sectionStr);
            for (int i = 0; i < BladeView.letters.length; i++) {
                if (countMap.containsKey(BladeView.letters[i])) {
                    sectionCounts[i] = (Integer) countMap.get(BladeView.letters[i]);
                } else {
                    sectionCounts[i] = 0;
                }
            }
            sectionInfo = new SectionCountIndexer(BladeView.letters, sectionCounts);
            // Both branches create a fresh adapter; the else branch replaces the old one so the
            // new list and indexer take effect.
            if (adapter == null) {
                adapter = new FriendContactsAdapter(this, contacts, sectionInfo, this);
                contactList.setAdapter(adapter);
            } else {
                contactList.setAdapter(adapter = new FriendContactsAdapter(this, contacts, sectionInfo, this));
            }
            // The adapter also acts as the list's scroll listener, so it must be set again
            // whenever the adapter is replaced.
            contactList.setOnScrollListener(adapter);
            contactList.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.list_group_item, contactList, false));
        }
    }

    @Override
    public final void onTaskMessage(ApiEndpoint apiEndpoint, String content) {
        int code;
        if (apiEndpoint == ApiEndpoint.GET_CONTACTS) {
            try {
                JSONObject jsonResult = new JSONObject(content);
                // A missing "code" makes parseInt throw NumberFormatException, which is caught
                // below and only logged.
                code = Integer.parseInt(jsonResult.optString("code"));
                // A reply without "data" or "contact_list" leaves the store unchanged.
                if (code == 200 && jsonResult.has("data")) {
                    JSONObject jsonData = jsonResult.getJSONObject("data");
                    if (jsonData.has("contact_list")) {
                        JSONArray contactArray = jsonData.getJSONArray("contact_list");
                        // All rows from one reply are written inside a single transaction. If
                        // parsing throws part way, the finally block ends it without marking it
                        // successful, and every row from this reply is rolled back.
                        contactDao.getDatabase().beginTransaction();
                        int totalArray = contactArray.length();
                        for (int i = 0; i < totalArray; i++) {
                            JSONObject p = contactArray.getJSONObject(i);
                            String uid = "";
                            // Each absent field falls back to "" (or 0 for the flags below).
                            if (p.has("uid")) {
                                uid = p.getString("uid");
                            }
                            String account = "";
                            if (p.has("account")) {
                                account = p.getString("account");
                            }
                            String name = "";
                            if (p.has("name")) {
                                name = p.getString("name");
                            }
                            String mobile = "";
                            if (p.has("mobile")) {
                                mobile = p.getString("mobile");
                            }
                            String avatar = "";
                            if (p.has("avatar")) {
                                avatar = p.getString("avatar");
                            }
                            String notename = "";
                            if (p.has("person_note")) {
                                notename = p.getString("person_note");
                            }
                            int available = 0;
                            if (p.has("available")) {
                                // The flag is inverted: "0" is stored as 1, any other value as 0,
                                // and an absent key stays 0.
                                available = p.getString("available").equals("0") ? 1 : 0;
                            }
                            int isDel = 0;
                            if (p.has("isDel")) {
                                // A non-numeric isDel throws NumberFormatException and rolls back
                                // the whole batch.
                                isDel = Integer.parseInt(p.getString("isDel"));
                            }
                            // Deleting by uid before saving replaces an existing row instead of
                            // adding a second one; if a uid appears twice in one reply, the later
                            // entry wins.
                            contactDao.deleteContactById(uid);
                            Participant member = new Participant(uid, account, name, mobile, ContactUtils.toPinyin(name), avatar, notename, ContactUtils.toPinyin(notename), available, isDel);
                            contactDao.saveContact(member);
                        }
                        contactDao.getDatabase().setTransactionSuccessful();
                        // Ending here commits; inTransaction is then false, so the finally block
                        // does not end the transaction a second time.
                        contactDao.getDatabase().endTransaction();
                        // The list is redrawn only after the commit, so it reads the new rows.
                        refreshSections();
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            } finally {
                // This is true only when an exception skipped the normal end, which closes the
                // open transaction as a rollback.
                if (contactDao.getDatabase().inTransaction()) {
                    contactDao.getDatabase().endTransaction();
                }
            }
        }
    }

    /**
     * Reads the adapter's checked contacts, so refreshSections must already have created an
     * adapter. No checks gives a disabled grey button; one or more gives an enabled white-text
     * button.
     */
    public final void updateInviteButton() {
        List sendList = adapter.getCheckedContacts();
        if (sendList.size() == 0) {
            inviteButton.setEnabled(false);
            inviteButton.setBackgroundResource(R.drawable.fdialog_btn_bg);
            inviteButton.setTextColor(Color.parseColor("#898989"));
        } else {
            inviteButton.setEnabled(true);
            inviteButton.setBackgroundResource(R.drawable.gray_button_bg);
            inviteButton.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_contacts);
        contactList = (PinnedHeaderListView) findViewById(R.id.pinned_member_list);
        bladeView = (BladeView) findViewById(R.id.friend_contactsblade);
        bladeView.setOnItemClickListener(new BladeSectionListener(this));
        inviteButton = (Button) findViewById(R.id.invitefriend_btn);
        inviteButton.setOnClickListener(new ContactsClearClickListener(this));
        contactDao = new ContactDao(this);
        // Cached contacts are drawn before the network request, so the list appears at once and is
        // redrawn when the reply is stored.
        refreshSections();
        contactsRequest = new TaskMemberRequest(this);
        String[] params = contactsRequest.fetchContacts();
        // The reply is handled in onTaskMessage under GET_CONTACTS.
        executeTask(ApiEndpoint.GET_CONTACTS, params[0], params[1], 0);
    }
}
