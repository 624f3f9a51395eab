/*
 * Lists the participants passed in the "invitelist_key" extra in a list with pinned letter headers
 * and a letter side bar, and lets the user pick whom to invite by SMS. onCreate copies and sorts
 * the list, counts entries per first pinyin letter for SectionCountIndexer and the blade view, and
 * sets up the adapter. updateInviteButton enables the button only while at least one entry is
 * checked. sendInviteSms opens the SMS composer with the stored invite text or a default message.
 */
package com.drateno.mobtask.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.prefs.ConfigPrefs;
import com.drateno.mobtask.util.ContactUtils;
import com.drateno.mobtask.view.BladeView;
import com.drateno.mobtask.view.PinnedHeaderListView;
import com.drateno.mobtask.view.SectionCountIndexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class InviteFriendActivity extends BaseActivity {
    private List contacts = new ArrayList();
    PinnedHeaderListView contactList;
    private BladeView bladeView;
    private Integer[] sectionCounts;
    SectionCountIndexer sectionInfo;
    InviteFriendAdapter adapter;
    private Button inviteButton;

    public final void sendInviteSms(String smstext) {
        // smstext goes straight into the smsto: URI as the recipient part.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto://"+smstext));
        ConfigPrefs spfs = new ConfigPrefs(this);
        String msgcontent = spfs.getInviteMsgContent();
        // Uses the invite text saved by InputNumActivity if there is any; otherwise it falls back
        // to the default message followed by a fixed download link.
        if(TextUtils.isEmpty(msgcontent)) {
            sendIntent.putExtra("sms_body", getString(R.string.invite_message)+"http://203.0.113.10/taskweb/download/mobile_download.htm");
        } else {
            sendIntent.putExtra("sms_body", msgcontent);
        }

        // startActivity throws ActivityNotFoundException if no installed app handles
        // ACTION_SENDTO.
        startActivity(sendIntent);
    }

    public final void updateInviteButton() {
        // The adapter exists only when the passed list was non-empty; without it the button stays
        // disabled.
        if(this.adapter != null) {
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
        } else {
            inviteButton.setEnabled(false);
            inviteButton.setBackgroundResource(R.drawable.fdialog_btn_bg);
            inviteButton.setTextColor(Color.parseColor("#898989"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friend);
        TextView done_img = (TextView)findViewById(R.id.done_title);
        done_img.setText(this.getString(R.string.invitefriend));
        LinearLayout closeButton = (LinearLayout)findViewById(R.id.done_close);
        closeButton.setOnClickListener(new InviteFriendCloseListener(this));

        contactList = (PinnedHeaderListView) findViewById(R.id.invitefriend_list);
        bladeView = (BladeView) findViewById(R.id.invitefriend_blade);
        bladeView.setOnItemClickListener(new InviteFriendSectionListener(this));
        inviteButton = (Button) findViewById(R.id.invite_btn);
        inviteButton.setOnClickListener(new InviteFriendSendListener(this));

        Bundle contactbundle = this.getIntent().getExtras();
        // A missing or empty list leaves contacts empty, so no sections or adapter are built
        // below.
        List list = (List)contactbundle.getSerializable("invitelist_key");

        if(list != null) {
            if(list.size() != 0) {
                contacts.clear();
                contacts.addAll(list);
            }
        }

        // Sorting before counting makes sectionStr follow list order. Placeholders from
        // InputNumActivity all have pinyin "A", so they form a single A section.
        ContactUtils.sortContacts(contacts);
        if (!contacts.isEmpty()) {
            // count contacts per first letter of their sort key
            HashMap countMap = new HashMap();
            ArrayList firstList = new ArrayList();
            String sectionStr = "";

            Iterator iterator = contacts.iterator();
            while (iterator.hasNext()) {
                Participant nextMember = (Participant) iterator.next();
                String first = nextMember.namePinyin.length() > 0 ? nextMember.namePinyin.substring(0, 1).toUpperCase() : "#";
                if (firstList.contains(first)) {
                    Integer count = (Integer) countMap.get(first);
                    countMap.put(first, Integer.valueOf(count.intValue() + 1));
                } else {
                    firstList.add(first);
                    countMap.put(first, Integer.valueOf(1));
                    sectionStr = sectionStr + first;
                }
            }

            System.err.println("firsts:"+sectionStr);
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
            // adapter is assigned only here; the else branch would refresh the existing adapter
            // without giving it the new indexer.
            if (adapter == null) {
                adapter = new InviteFriendAdapter(this, contacts, sectionInfo, this);
                contactList.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            contactList.setOnScrollListener(adapter);
            contactList.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.list_group_item, contactList, false));
        }

        // Called even for an empty list so the button starts in its disabled state.
        updateInviteButton();
    }
}
