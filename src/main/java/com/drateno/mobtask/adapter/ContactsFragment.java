/*
 * Shows the locally stored contacts as an alphabetic, sectioned list with a letter side bar and
 * pull-to-refresh. onCreate creates the ContactDao and TaskMemberRequest, onCreateView binds the
 * views, and both onViewCreated and onRefresh request the contact list from the server.
 * onTaskMessage writes a successful response into the database inside one transaction and then
 * calls refreshList, which reloads, sorts and rebuilds the sections, indexer and adapter; onResume
 * also calls refreshList. A long press offers delete through DeleteClickListener, which stores the
 * target id on this fragment so the matching response branch can update the database.
 */
package com.drateno.mobtask.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drateno.mobtask.R;
import com.drateno.mobtask.activity.ContactsDetailActivity;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.TaskMemberRequest;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.util.ContactUtils;
import com.drateno.mobtask.view.BladeView;
import com.drateno.mobtask.view.PinnedHeaderListView;
import com.drateno.mobtask.view.SectionCountIndexer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContactsFragment extends TaskFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

    /**
     * The adapter and DeleteClickListener share this list and index it by row position;
     * refreshList replaces it with a freshly loaded list.
     */
    List contacts = new ArrayList();
    ContactsAdapter adapter;
    SectionCountIndexer sectionIndexer;
    /**
     * Holds one count per entry of BladeView.letters, in the same order, and is passed to
     * SectionCountIndexer.
     */
    private Integer[] sectionCounts;
    PinnedHeaderListView listView;
    private BladeView sideBar;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private ContactDao contactDao;
    /**
     * fetchContacts, deleteInviter and deleteContacts each return two strings, which are passed as
     * the first two arguments of startTaskWithCode.
     */
    TaskMemberRequest requester;
    private String tag = "contact_fragment";
    /**
     * DeleteClickListener sets contactId, contactType and inviterId before a delete request, and
     * they are read when the response arrives.
     */
    String contactId = "";
    int contactType = 0;
    String inviterId;
    private static ContactsFragment instance;


    /**
     * Each call creates a new fragment and keeps it in the static instance field.
     */
    public final static ContactsFragment newInstance() {
        instance = new ContactsFragment();
        return instance;
    }

    /**
     * Reloads and re-sorts from the database every time. When the database holds no contacts
     * and no adapter is attached yet nothing is built; an attached adapter is replaced by an
     * empty one.
     */
    public final void refreshList() {
        contacts = contactDao.loadAllContacts();
        ContactUtils.sortContacts(contacts);
        if (!contacts.isEmpty() || adapter != null) {

            // sectionCountDict counts rows per key, sections keeps the keys in first-seen order,
            // and firstLetters joins them. Sorted sortNames "anna", "alex", "bob" give A=2, B=1
            // and firstLetters "AB".
            HashMap sectionCountDict = new HashMap();
            List sections = new ArrayList();

            String firstLetters = "";
            for (int i = 0, count = contacts.size(); i < count; i++) {
                // Section key is the uppercased first letter of sortName, else the first character
                // of name, else "#" when both are empty.
                String letter = "#";
                Participant user = ((Participant) contacts.get(i));
                if (user.sortName.length() > 0) {
                    letter = user.sortName.substring(0, 1).toUpperCase();
                } else if (user.name.length() > 0) {
                    letter = user.name.substring(0, 1).toUpperCase();
                }
                // sections.contains is a linear scan, so each row can cost one pass over the keys
                // found so far.
                if (sections.contains(letter)) {
                    int num = (Integer) sectionCountDict.get(letter);
                    sectionCountDict.put(letter, num + 1);
                } else {
                    sections.add(letter);
                    sectionCountDict.put(letter, 1);
                    firstLetters += letter;
                }
            }
            System.err.println("firsts:" + firstLetters);
            // A key that is not in BladeView.letters is counted in the dictionary but gets no slot
            // here, so the indexer never sees it.
            sectionCounts = new Integer[BladeView.letters.length];
            // The side bar receives only the letters that have contacts.
            sideBar.setCurSections(firstLetters);
            for (int i = 0; i < BladeView.letters.length; i++) {
                String c = BladeView.letters[i];
                if (sectionCountDict.containsKey(c)) {
                    sectionCounts[i] = (Integer) sectionCountDict.get(c);
                } else {
                    sectionCounts[i] = 0;
                }
            }
            // A new indexer and a new adapter are built on every refresh instead of notifying the
            // old adapter, so the scroll listener and the pinned header view are set again as
            // well.
            sectionIndexer = new SectionCountIndexer(BladeView.letters, sectionCounts);
            adapter = new ContactsAdapter(this, contacts, sectionIndexer, getActivity());
            listView.setAdapter(adapter);
            listView.setOnScrollListener(adapter);
            // The header is inflated with listView as parent to get layout params but is not
            // attached, because setPinnedHeaderView receives it separately.
            listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.list_section, listView, false));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners are wired here; the visibility of emptyView is set later, in onResume.
        View root = inflater.inflate(R.layout.fragment_contacts,null);
        listView = (PinnedHeaderListView) root.findViewById(R.id.listview);
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        sideBar = (BladeView) root.findViewById(R.id.sidebar);
        // Side bar taps go through SectionSelectHandler, which reads sectionIndexer and listView
        // from this fragment.
        sideBar.setOnItemClickListener(new SectionSelectHandler(this));
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        refreshLayout.setColorScheme(R.color.color_scheme_1_1, R.color.color_scheme_2_1,
                R.color.color_scheme_3_1,
                R.color.color_scheme_4_1);
        refreshLayout.setOnRefreshListener(this);
        emptyView = (LinearLayout) root.findViewById(R.id.emptyView);
        return root;
    }

    @Override
    public void onRefresh() {//接口方法，刷新执行
        // This sends the same request as onViewCreated. The spinner stops when onTaskMessage gets
        // the GET_CONTACTS reply or when onTaskResult runs.
        String[] params = requester.fetchContacts();
        startTaskWithCode(ApiEndpoint.GET_CONTACTS,params[0],params[1],0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creating the DAO and the requester here puts them in place before onViewCreated sends
        // its request and before onResume calls refreshList.
        super.onCreate(savedInstanceState);
        contactDao = new ContactDao(getActivity());
        requester = new TaskMemberRequest(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Contacts are fetched from the server each time the view is created. Until the reply
        // arrives, the list shows what onResume loads from the database.
        String[] params = requester.fetchContacts();
        startTaskWithCode(ApiEndpoint.GET_CONTACTS,params[0],params[1],0);
    }

    @Override
    public void onTaskResult(ApiEndpoint endpoint, Object key) {
        super.onTaskResult(endpoint, key);
        // Every result stops the refresh spinner, and only the two delete endpoints also show the
        // error toast.
        refreshLayout.setRefreshing(false);
        if (endpoint == ApiEndpoint.DEL_CONTACTS || endpoint == ApiEndpoint.DEL_INVITER) {
            Toast.makeText(getActivity(),getString(R.string.delete_account_error),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTaskMessage(ApiEndpoint endpoint, String result) {
        if (endpoint == ApiEndpoint.GET_CONTACTS) {
            refreshLayout.setRefreshing(false);
            try {
                JSONObject json = new JSONObject(result);
                // A missing or non-numeric "code" makes parseInt throw NumberFormatException,
                // which is caught below with JSONException.
                if (Integer.parseInt(json.optString("code")) == 200) {//success
                    if (json.has("data")) {
                        JSONObject data = json.getJSONObject("data");
                        if (data.has("contact_list")) {
                            JSONArray contactList = data.getJSONArray("contact_list");//数组
                            // Clearing and inserting share one transaction. If anything throws
                            // before setTransactionSuccessful, the finally block ends the
                            // transaction without it being marked successful, so SQLite rolls back
                            // and the old contacts stay.
                            contactDao.getDatabase().beginTransaction();
                            contactDao.clearContacts();
                            for (int i=0;i<contactList.length();i++){
                                JSONObject contactObject = contactList.getJSONObject(i);
                                int type = 0;
                                // An "available" value of "0" makes the contact an inviter (type
                                // 1); any other value, or a missing key, gives type 0.
                                if (contactObject.has("available")) {
                                    if (contactObject.getString("available").equals("0")) {
                                        type = 1;
                                    } else {
                                        type = 0;
                                    }
                                }

                                // A missing key leaves its field empty. JSON keys land in
                                // differently named fields, such as "person_note" in displayName.
                                // DeleteClickListener reads mobile as the inviter id.
                                String participantId = "";
                                if (contactObject.has("uid")) {
                                    participantId = contactObject.getString("uid");
                                }
                                String account = "";
                                if (contactObject.has("account")) {
                                    account = contactObject.getString("account");
                                }
                                String name = "";
                                if (contactObject.has("name")) {
                                    name = contactObject.getString("name");
                                }
                                String mobile = "";
                                if (contactObject.has("mobile")) {
                                    mobile = contactObject.getString("mobile");
                                }
                                String avatar = "";
                                if (contactObject.has("avatar")) {
                                    avatar = contactObject.getString("avatar");
                                }
                                String personNote = "";
                                if (contactObject.has("person_note")) {
                                    personNote = contactObject.getString("person_note");
                                }
                                int isDel = 0;
                                // When "isDel" is present it must be an integer string, or
                                // parseInt throws.
                                if (contactObject.has("isDel")) {
                                    isDel = Integer.parseInt(contactObject.getString("isDel"));
                                }
                                // Both sort keys come from ContactUtils.toPinyin, one from name
                                // and one from personNote.
                                Participant user = new Participant(participantId, account, name, mobile, ContactUtils.toPinyin(name), avatar, personNote, ContactUtils.toPinyin(personNote), type, isDel);
                                contactDao.saveContact(user);
                            }
                            contactDao.getDatabase().setTransactionSuccessful();
                            // Because setTransactionSuccessful was called first, this commits the
                            // new rows.
                            contactDao.getDatabase().endTransaction();
                            // refreshList needs an attached activity for the adapter and the
                            // inflater, so a reply that arrives after detach only updates the
                            // database.
                            if (getActivity() != null) {
                                refreshList();
                            }
                        }

                    }
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            } finally {
                // This closes a transaction that an exception left open inside the loop; after a
                // normal commit inTransaction is false and nothing happens.
                if (contactDao.getDatabase().inTransaction()) {
                    contactDao.getDatabase().endTransaction();
                }
            }
        } else if (endpoint == ApiEndpoint.DEL_CONTACTS) {
            try {
                JSONObject json = new JSONObject(result);
                if (Integer.parseInt(json.optString("code")) == 200) {//success
                    // contactId was set by DeleteClickListener before the request. Only code 200
                    // changes the database and shows the success toast.
                    contactDao.markContactDeleted(contactId);
                    refreshList();
                    Toast.makeText(getActivity(),R.string.delete_account_success,Toast.LENGTH_SHORT).show();
                } else {
                    // A code other than 200 shows the error toast and leaves the database
                    // unchanged.
                    Toast.makeText(getActivity(),R.string.delete_account_error,Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (endpoint == ApiEndpoint.DEL_INVITER) {
            try {
                JSONObject json = new JSONObject(result);
                if (Integer.parseInt(json.optString("code")) == 200) {//success
                    // inviterId holds the contact's mobile value. The row is removed through
                    // deleteContactByMobile.
                    contactDao.deleteContactByMobile(inviterId);
                    refreshList();
                    Toast.makeText(getActivity(),R.string.delete_account_success,Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(),R.string.delete_account_error,Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTaskResultWithData(ApiEndpoint endpoint, String result,
                                     Object key) {
        super.onTaskResultWithData(endpoint, result, key);

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
        // The empty view covers the list only when no user is logged in; refreshList runs first in
        // either case.
        if (AppUtils.isLoggedIn(getActivity())) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ContactsDetailActivity.class);
        // The Participant is passed under the key "contact_detail", and the cast requires it to be
        // Serializable.
        intent.putExtra("contact_detail", (Serializable) contacts.get(position));
        // The activity starts the request, so the result for request code 2001 goes to the
        // activity's onActivityResult and not to this fragment.
        getActivity().startActivityForResult(intent,2001);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.select_type));
        // The dialog lists a single item, so index 0 is delete, which is the only index
        // DeleteClickListener acts on.
        builder.setItems(new String[]{
                getString(R.string.str_delete)}, new DeleteClickListener(this,position));
        builder.create().show();
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }
}
