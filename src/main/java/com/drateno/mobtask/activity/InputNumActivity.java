/*
 * Collects a phone number and a note for inviting a friend, then handles the server's reply.
 * Submission goes through InputNumSubmitClickListener. The reply stores the returned friends in
 * ContactDao and saves any invite text to ConfigPrefs. The numbers that are not yet friends are
 * passed on to InviteFriendActivity; if there are none, a toast says they are already friends. The
 * screen closes in both cases.
 */
package com.drateno.mobtask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.prefs.ConfigPrefs;
import com.drateno.mobtask.util.ContactUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InputNumActivity extends BaseActivity {
    EditText phoneEdit;
    EditText noteEdit;

    @Override
    public final void onTaskMessage(ApiEndpoint endpoint, String content) {
        // Replies are handled the same way whatever the endpoint.
        super.onTaskMessage(endpoint, content);
        try {
            JSONObject jsonResult = new JSONObject(content);
            // A missing "code" throws, the stack trace is printed, and the screen stays open.
            int code = Integer.parseInt(jsonResult.optString("code"));
            String msg = jsonResult.optString("msg");
            if (code == 200) {
                // "data" is read as a string and parsed again; if it is absent, the empty string
                // fails to parse and the catch below handles it.
                String dataString = jsonResult.optString("data");
                ContactDao contactDao = new ContactDao(this);
                JSONObject datajson = new JSONObject(dataString);
                JSONArray array = new JSONArray(datajson.optString("friend_list"));
                int index = 0;
                int lenght = array.length();

                // Each friend replaces any stored row with the same uid by deleting and then
                // saving it. There is no transaction, so a failure part way keeps the rows already
                // written.
                while (index < lenght) {
                    JSONObject obj = array.getJSONObject(index);
                    String uid = obj.optString("uid");
                    String account = obj.optString("account");
                    String name = obj.optString("nick_name");
                    String avatar = obj.optString("user_avatar");
                    String mobile = obj.optString("mobile");
                    String nickname = obj.optString("note");
                    int available = 0;
                    if (obj.has("available")) {
                        // Inverted as in the contact sync: "0" becomes 1, anything else 0, and an
                        // absent key stays 0.
                        available = obj.getString("available").equals("0") ? 1 : 0;
                    }
                    int isDel = 0;
                    if (obj.has("isDel")) {
                        isDel = Integer.parseInt(obj.getString("isDel"));
                    }
                    Participant member = new Participant(uid, account, name, mobile, ContactUtils.toPinyin(name), avatar, nickname, ContactUtils.toPinyin(nickname), available, isDel);
                    contactDao.deleteContactById(uid);
                    contactDao.saveContact(member);
                    ++index;
                }

                String nofriends = datajson.optString("no_friend");
                // Brackets and quotes are stripped from the JSON array text, so ["111","222"]
                // becomes 111,222.
                nofriends = nofriends.replace("[", "").replace("]", "").replace("\"", "");
                String msgcontent = datajson.optString("msg_content");
                // Only a non-empty msg_content replaces the stored invite text that
                // InviteFriendActivity.sendInviteSms reads later.
                if(!TextUtils.isEmpty(msgcontent)) {
                    ConfigPrefs spfs = new ConfigPrefs(this);
                    spfs.setInviteMsgContent(msgcontent);
                }

                if(!TextUtils.isEmpty(nofriends)) {
                    // Commas are turned into semicolons before splitting, so "111,222;333" yields
                    // three numbers.
                    nofriends = nofriends.replace(",", ";");
                    List list = new ArrayList();
                    String[] numbers = nofriends.split(";");
                    for(int k=0;k<numbers.length;k++){
                        String mobile = numbers[k];
                        // Each placeholder holds only the mobile number; both pinyin keys are "A",
                        // so on the invite screen they all fall under section A.
                        Participant member = new Participant("", "", "", mobile, "A", "", "", "A", 0, 0);
                        list.add(member);
                    }
                    Intent intent = new Intent(this, InviteFriendActivity.class);
                    Bundle bundle = new Bundle();
                    // The list is an ArrayList, which is Serializable, so it can travel in the
                    // bundle under "invitelist_key".
                    bundle.putSerializable("invitelist_key", (Serializable)list);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // This screen closes once the invite screen starts, so going back skips it.
                    finish();
                } else {
                    Toast.makeText(this, R.string.invitefriend_bothfriend, Toast.LENGTH_SHORT).show();
                    finish();
                }

            } else {
                // A non-200 reply shows the server's message and keeps the screen open so the
                // input can be corrected.
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notetype_input);
        ((TextView)findViewById(R.id.done_title)).setText(this.getString(R.string.invitefriend));
        ((LinearLayout)findViewById(R.id.done_close)).setOnClickListener(new InputNumCloseClickListener(this));
        phoneEdit = (EditText)findViewById(R.id.input_phoneedit);
        noteEdit = (EditText)findViewById(R.id.input_noteedit);
        LinearLayout saveButton = (LinearLayout)findViewById(R.id.done_save);
        // The title bar shows the save action as a text label and hides its image.
        saveButton.setVisibility(View.VISIBLE);
        findViewById(R.id.done_img).setVisibility(View.GONE);
        findViewById(R.id.done_text).setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new InputNumSubmitClickListener(this));
    }

    @Override
    public final void onTaskResult(ApiEndpoint endpoint, Object result) {
        super.onTaskResult(endpoint, result);
        // Each call shows the generic request-failure toast after the base handling.
        Toast.makeText(this, R.string.request_fail, Toast.LENGTH_SHORT).show();
    }
}
