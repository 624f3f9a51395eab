/*
 * Loads phone-book contacts as Participant objects, removes duplicates by normalized number and
 * sorts them with ContactComparator; it also turns names into pinyin sort keys and sets avatar
 * images. loadContacts and sortContacts both lock ContactUtils.class, so the two never run at the
 * same time.
 */
package com.drateno.mobtask.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.drateno.mobtask.R;
import com.drateno.mobtask.model.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class ContactUtils {
    /**
     * Shared instance with no state, used by both sorting methods.
     */
    public static Comparator contactComparator = new ContactComparator();

    /**
     * Builds a sort key. Spaces are dropped, and each character with a Hanyu Pinyin reading
     * becomes its first reading, in lowercase without tone and with ü written as v, followed by
     * "_". Any other character is kept as it is, so "Ann Lee" becomes "AnnLee". Null or empty
     * input gives "".
     */
    public static String toPinyin(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        name = name.replace(" ", "");
        StringBuilder pinyinName = new StringBuilder();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            for (int i = 0; i < name.length(); i++) {
                String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(name.charAt(i), format);
                if (pinyin == null || pinyin.length <= 0) {
                    pinyinName.append(name.charAt(i));
                } else {
                    pinyinName.append(pinyin[0]);
                    pinyinName.append("_");
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // After a format error, the key built so far is still returned.
            e.printStackTrace();
        }
        return pinyinName.toString();
    }

    public static synchronized ArrayList loadContacts(Context context) {
        ArrayList contacts;
        contacts = new ArrayList();
        HashMap numbers = new HashMap();
        // Each row is one phone number, so a contact with several distinct numbers yields several
        // Participants.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"contact_id", "data1", "display_name"}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String mobile;
                    String name;
                    cursor.getInt(0);
                    String number = cursor.getString(1);
                    String displayName = cursor.getString(2);
                    if (!TextUtils.isEmpty(number)) {
                        // Dashes, spaces and plus signs are stripped, so "+1 555-0100" becomes
                        // "15550100". The first row with a given result wins, and later duplicates
                        // are skipped.
                        mobile = number.replace("-", "").replace(" ", "").replace("+", "");
                        if (!TextUtils.isEmpty(mobile) && !numbers.containsKey(mobile)) {
                            if (TextUtils.isEmpty(displayName)) {
                                name = mobile;
                            } else {
                                name = displayName;
                            }
                            Participant contact = new Participant("", "", name, mobile, toPinyin(name), "", "", "", 0, 0);
                            numbers.put(mobile, contact);
                            contacts.add(contact);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure partway through the scan keeps the contacts gathered so far, and the
                // finally block still closes the cursor.
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        Collections.sort(contacts, contactComparator);
        return contacts;
    }

    /**
     * With no avatar URL, picks one of six built-in portraits by numeric uid modulo 6: uid "13"
     * gives 13 % 6 = 1, so portrait_1, and any other remainder falls to portrait_0. A missing or
     * non-numeric uid leaves the view unchanged. Otherwise Picasso loads the URL through
     * ImageTransform into the view.
     */
    public static void loadAvatar(Context context, String avatar, String uid, ImageView iconView) {
        if (avatar == null || avatar.equals("")) {
            if (uid != null && !uid.equals("") && AppUtils.isNumeric(uid)) {
                long t = Long.valueOf(uid).longValue();
                if (t % 6 == 1) {
                    iconView.setImageResource(R.drawable.portrait_1);
                } else if (t % 6 == 2) {
                    iconView.setImageResource(R.drawable.portrait_2);
                } else if (t % 6 == 3) {
                    iconView.setImageResource(R.drawable.portrait_3);
                } else if (t % 6 == 4) {
                    iconView.setImageResource(R.drawable.portrait_4);
                } else if (t % 6 == 5) {
                    iconView.setImageResource(R.drawable.portrait_5);
                } else {
                    iconView.setImageResource(R.drawable.portrait_0);
                }
            }
            return;
        }
        Picasso.with(context).load(avatar).transform(new ImageTransform()).into(iconView);
    }

    public static synchronized void sortContacts(List contacts) {
        synchronized (ContactUtils.class) {
            Collections.sort(contacts, contactComparator);
        }
    }
}
