/*
 * Shows one participant from the "contact_detail" extra, or the signed-in user's own profile when
 * the participant id matches the session uid. It supports editing the nickname, changing your own
 * avatar, removing the contact, or opening the password screen. Each edit is sent through
 * executeTask. onTaskMessage branches on the endpoint. On code 200 it replaces the local contact
 * row, marks it deleted or deletes it. For the avatar, a camera photo written to tempPhotoFile is
 * compressed into avatarFile and then uploaded on a separate thread. Both file names come from the
 * uid and the timestamp set at the start of onCreate.
 */
package com.drateno.mobtask.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.TaskMemberRequest;
import com.drateno.mobtask.api.request.UserProfileRequest;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.util.ContactUtils;
import com.drateno.mobtask.util.DialogUtils;
import com.drateno.mobtask.util.ImageTransform;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsDetailActivity extends BaseActivity implements View.OnClickListener {
    ImageView avatarView;
    Participant contact;
    /**
     * avatarFile is the image that gets uploaded. tempPhotoFile is the raw camera output. Both sit
     * in the external storage root.
     */
    File avatarFile;
    File tempPhotoFile;
    private TextView displayNameView;

    private LinearLayout removeLayout;
    // 昵称编辑框
    private EditText nicknameEdit;

    private TextView editLabel;

    /**
     * Set once per onCreate and shared by both file names, so a screen instance always pairs the
     * same temp and avatar files.
     */
    private String timestamp;

    private UserPrefs session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_detail);
        // Must run before avatarFile is built, because getAvatarFileName reads timestamp.
        timestamp = String.valueOf(System.currentTimeMillis());

        session = new UserPrefs(this);
        avatarFile = new File(Environment.getExternalStorageDirectory(), getAvatarFileName());
        tempPhotoFile = new File(Environment.getExternalStorageDirectory(), new UserPrefs(this).getUid() + "_" + timestamp + "_temp.jpg");

        // The contact is read unconditionally; every later branch dereferences it.
        contact = (Participant) getIntent().getSerializableExtra("contact_detail");
        TextView sectionTitle = (TextView) findViewById(R.id.title);
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.action_back);
        backLayout.setOnClickListener(this);

        avatarView = (ImageView) findViewById(R.id.qmsr_quote_avata_iv);
        avatarView.setOnClickListener(this);
        nicknameEdit = (EditText) findViewById(R.id.qmsr_quote_nickname);
        Button removeBtn = (Button) findViewById(R.id.bt_remove);
        removeBtn.setOnClickListener(this);
        displayNameView = (TextView) findViewById(R.id.qmsr_add_contact_phone_tv);
        editLabel = (TextView) findViewById(R.id.qmsr_quote_update_tv);
        removeLayout = (LinearLayout) findViewById(R.id.contact_remove_layout);
        removeLayout.setOnClickListener(this);
        RelativeLayout changePwdLayout = (RelativeLayout) findViewById(R.id.change_pwd_layout);
        changePwdLayout.setOnClickListener(this);
        String avatarUrl;

        // Self mode takes the nickname and avatar from preferences and hides the remove button.
        // For others, the display name wins over the plain name.
        if (contact.participantId.equals(session.getUid())) {
            nicknameEdit.setText(session.getName());
            avatarUrl = new UserPrefs(this).getAvatarUrl();
            sectionTitle.setText(this.getString(R.string.my_info2));
            removeBtn.setVisibility(View.GONE);
        } else {
            avatarUrl = contact.avatar;
            sectionTitle.setText(this.getString(R.string.contacts_detail));

            if (TextUtils.isEmpty(contact.displayName)) {
                nicknameEdit.setText(contact.name);
            } else {
                nicknameEdit.setText(contact.displayName);
            }
            removeBtn.setVisibility(View.VISIBLE);
        }
        // 如果头像不为""，设置头像图片
        if (!avatarUrl.equals("")) {
            com.squareup.picasso.Picasso.with(this).load(avatarUrl).transform(new ImageTransform()).into(avatarView);
        } else {
            // With no avatar URL, a placeholder colour comes from the mobile number modulo 6.
            // Example: "15" gives 15 % 6 = 3, so orange. An empty mobile gives 0, so the default
            // icon.
            long level = 0;
            if (!contact.mobile.equals("")) {
                level = Long.valueOf(contact.mobile);
            }

            if (level % 6 == 1) {
                avatarView.setImageResource(R.drawable.user_icon_blue);
            } else if (level % 6 == 2) {
                avatarView.setImageResource(R.drawable.user_icon_green);
            } else if (level % 6 == 3) {
                avatarView.setImageResource(R.drawable.user_icon_orange);
            } else if (level % 6 == 4) {
                avatarView.setImageResource(R.drawable.user_icon_purple);
            } else if (level % 6 == 5) {
                avatarView.setImageResource(R.drawable.user_icon_red);
            } else {
                avatarView.setImageResource(R.drawable.user_icon_default);
            }
        }

        // The account is shown when present, otherwise the mobile number.
        if ((contact.account == null) || contact.account.equals("")) {
            String level = contact.mobile;
            displayNameView.setText(level);
        } else {
            String nickname = contact.account;
            displayNameView.setText(nickname);
        }
        // Only type 0 contacts get a clickable edit label. Other types show a fixed label text
        // with no click handler.
        if (contact.type == 0) {
            editLabel.setOnClickListener(this);
        } else {
            editLabel.setText(this.getString(R.string.contacts_from_frienduser));
        }

        // The nickname box starts disabled. Editing is turned on by tapping the box or the edit
        // label.
        nicknameEdit.setEnabled(false);
        // 昵称点击事件
        nicknameEdit.setOnClickListener(this);

        // 自己可以“修改密码”
        if (contact.participantId.equals(session.getUid())) {
            changePwdLayout.setVisibility(View.VISIBLE);
        } else {
            changePwdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 打开相机拍照，照片存入临时文件
     */
    static void startCamera(ContactsDetailActivity activity) {
        // The "output" extra tells the camera to write the full photo into tempPhotoFile. Request
        // code 1 is handled in onActivityResult.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", Uri.fromFile(activity.tempPhotoFile));
        activity.startActivityForResult(intent, 1);
    }

    /**
     * 上传图片线程
     */
    private void uploadAvatar() {
        // The upload runs on a new plain thread, not through executeTask.
        new Thread(new ContactsDetailUploadTask(this)).start();
    }

    /**
     * Example: uid "42" and timestamp "1000" give "42_1000_person.jpg".
     */
    final String getAvatarFileName() {
        UserPrefs mPrefs = new UserPrefs(this);
        String uid = mPrefs.getUid();
        uid = uid + "_" + timestamp + "_" + "person" + ".jpg";

        return uid;
    }

    @Override
    public final void onTaskMessage(ApiEndpoint apiName, String response) {
        super.onTaskMessage(apiName, response);

        // Success for another contact's note sets displayName and its pinyin sortName. The stored
        // row is then replaced.
        if (apiName == ApiEndpoint.RELATION_CONTACTNOTE) {
            try {
                final JSONObject jb = new JSONObject(response);
                int code = Integer.parseInt(jb.optString("code"));
                String msg = jb.optString("msg");
                if (code == 200) {
                    ContactDao contactDao = new ContactDao(this);
                    String nickname = nicknameEdit.getText().toString();
                    contact.displayName = nickname;
                    contact.sortName = ContactUtils.toPinyin(nickname);

                    // 先删除再存储
                    String participantId = contact.participantId;
                    // Deleting first, then saving, makes the save a replacement instead of a
                    // second row for the same id.
                    contactDao.deleteContactById(participantId);

                    // 存储编辑过后的contact对象, 确保信息更新成功
                    contactDao.saveContact(contact);
                } else {
                    // Parse failures in this branch are caught and dropped silently, leaving local
                    // data as it was.
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }
        } else if (apiName == ApiEndpoint.MODIFY_USER_NICKNAME) {
            try {
                final JSONObject jb = new JSONObject(response);
                int code = Integer.parseInt(jb.optString("code"));
                String msg = jb.optString("msg");
                // For your own nickname, name is updated instead of displayName. The value also
                // goes to UserPrefs, so self mode shows it next time.
                if (code == 200) {
                    ContactDao contactDao = new ContactDao(this);
                    String participantId = contact.participantId;
                    contactDao.deleteContactById(participantId);

                    // The saved nickname is whatever the box holds when the reply arrives.
                    String nickname = nicknameEdit.getText().toString();
                    contact.name = nickname;
                    contact.sortName = ContactUtils.toPinyin(nickname);
                    contactDao.saveContact(contact);
                    UserPrefs mPrefs = new UserPrefs(this);
                    mPrefs.setName(nickname);
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }
        } else if (apiName == ApiEndpoint.DEL_CONTACTS) {
            ContactDao contactDao = new ContactDao(this);
            try {
                final JSONObject jb = new JSONObject(response);
                int code = Integer.parseInt(jb.optString("code"));
                if (code == 200) {
                    // The row is only marked as deleted, not removed. Inviter removal below
                    // deletes by mobile instead.
                    contactDao.markContactDeleted(contact.participantId);
                    Toast.makeText(this, R.string.contact_remove_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, jb.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (apiName == ApiEndpoint.DEL_INVITER) {
            ContactDao contactDao = new ContactDao(this);
            try {
                final JSONObject jb = new JSONObject(response);
                int code = Integer.parseInt(jb.optString("code"));
                if (code == 200) {
                    String mobile = contact.mobile;
                    contactDao.deleteContactByMobile(mobile);
                    Toast.makeText(this, R.string.contact_remove_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, jb.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public final void onTaskResult(ApiEndpoint apiName, Object result) {
        super.onTaskResult(apiName, result);

        // Any call shows the network error toast.
        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not read; whether the file exists decides whether to go on. Request 3
        // uploads avatarFile as it is.
        if (requestCode == 3) {
            if (avatarFile.exists()) {
                uploadAvatar();
            }
        } else if (requestCode == 1 && tempPhotoFile.exists()) {
            try {
                // 按指定大小对图片进行压缩
                AppUtils.compressImage(tempPhotoFile.getAbsolutePath(), avatarFile.getAbsolutePath());
                uploadAvatar();
                // Only the temp file is deleted. The uploaded file is avatarFile, which stays.
                tempPhotoFile.delete();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 标头左上角按钮
            case R.id.action_back: {
                // 关闭当前页面
                finish();
                break;
            }
            // 头像点击事件
            case R.id.qmsr_quote_avata_iv: {
                // 如果ID等于自己的ID
                if (contact.participantId.equals(new UserPrefs(this).getUid())) {
                    String[] items = new String[]{getString(R.string.contact_camera), getString(R.string.contact_photo)};

                    new AlertDialog.Builder(this).setItems(items, new AvatarSourceListener(this)).show();
                }
                break;
            }

            // 昵称点击事件
            case R.id.qmsr_quote_nickname: {
                // This only turns editing on; the label text is not switched. A later label tap
                // still saves, because that branch tests isEnabled().
                if (nicknameEdit.isEnabled() == false) {
                    nicknameEdit.setEnabled(true);
                    nicknameEdit.requestFocus();
                    nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
                    AppUtils.showKeyboard(this, 100L);
                }
                break;
            }

            case R.id.qmsr_quote_update_tv: {
                // 昵称编辑框
                if (nicknameEdit.isEnabled()) {
                    // The box is locked and the label reset before validation. An empty nickname
                    // therefore ends with a toast and no request, with editing off.
                    nicknameEdit.setEnabled(false);
                    editLabel.setText(getString(R.string.contact_edit));
                    AppUtils.hideSoftInput(this, 100L);
                    // 捕获编辑框输入的文本
                    final String nickname = nicknameEdit.getText().toString();

                    if (TextUtils.isEmpty(nickname)) {
                        Toast.makeText(this, R.string.empty_nickname, Toast.LENGTH_SHORT).show();
                    } else {
                        // 自己编辑
                        UserProfileRequest userProfileRequest = new UserProfileRequest(this);
                        // Your own profile uses the nickname endpoint. Others use the contact-note
                        // endpoint keyed by participant id.
                        if (contact.participantId.equals(new UserPrefs(this).getUid())) {
                            String[] mapParams = userProfileRequest.modifyNickname(nickname);
                            executeTask(ApiEndpoint.MODIFY_USER_NICKNAME, mapParams[0], mapParams[1], 1);
                        } else {
                            String[] mapParams = userProfileRequest.editContactNote(contact.participantId, nickname);
                            executeTask(ApiEndpoint.RELATION_CONTACTNOTE, mapParams[0], mapParams[1], 1);
                        }
                    }
                } else {
                    // Enters edit mode: the label shows the save text and the cursor goes to the
                    // end of the current text.
                    editLabel.setText(getString(R.string.save));
                    nicknameEdit.setEnabled(true);
                    nicknameEdit.requestFocus();
                    nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
                    AppUtils.showKeyboard(this, 100L);
                }

                break;
            }
            case R.id.contact_remove_layout: {
// 自己不能删除自己
                if (!session.getUid().equals(contact.participantId)) {
                    String reason = getString(R.string.contact_remove_reason);
                    // Shown only for other people; your own entry cannot be removed.
                    DialogUtils.createChoiceDialog(this, getString(R.string.cancel), reason, new ContactsDetailCallListener(this), new ContactsDetailCancelListener(this)).show();
                }
                break;
            }
            case R.id.bt_remove: {
                // Type 1 is removed by mobile, type 0 by participant id. Other types, or an empty
                // identifier, send nothing.
                int flag = contact.type;
                TaskMemberRequest taskMemberRequest = new TaskMemberRequest(this);
                if (flag == 1) {
                    String mobile = contact.mobile;
                    if (mobile != null && !mobile.equals("")) {
                        String[] mapParams = taskMemberRequest.deleteInviter(mobile);
                        executeTask(ApiEndpoint.DEL_INVITER, mapParams[0], mapParams[1], 1);
                    }
                } else if (flag == 0) {
                    String participantId = contact.participantId;
                    if (participantId != null && !participantId.equals("")) {
                        String[] mapParams = taskMemberRequest.deleteContacts(participantId);
                        executeTask(ApiEndpoint.DEL_CONTACTS, mapParams[0], mapParams[1], 1);
                    }
                }
                break;
            }
            case R.id.change_pwd_layout: {
                // 跳转到修改密码的界面
                Intent intent = new Intent(this, ChangePwdActivity.class);
                // Opens the password screen, reachable only in self mode because the layout is
                // hidden for others.
                startActivity(intent);
                break;
            }

            default:
                break;
        }
    }
}
