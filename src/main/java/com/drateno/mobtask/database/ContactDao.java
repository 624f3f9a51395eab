/*
 * Reads and writes contact_table rows through one SQLiteDatabase handle obtained from
 * TaskDatabase. An integer contact_is_deleted marker supports soft deletion: markContactDeleted
 * sets it to 1, and both list loaders skip rows where it equals 1, while getContactById and the
 * delete methods ignore it. The list loaders build a Participant from each row column by column,
 * pass 0 as the last constructor argument rather than the stored marker, and call
 * ContactUtils.sortContacts on the list before returning it.
 */
package com.drateno.mobtask.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.util.ContactUtils;

import java.util.ArrayList;
import java.util.List;

public final class ContactDao
{

    public ContactDao(Context context)
    {
        // The handle is fetched once at construction and reused by each method below.
        database = TaskDatabase.getInstance(context).getDatabase();
    }

    /**
     * Hands out the same handle so callers can issue statements of their own on it.
     */
    public final SQLiteDatabase getDatabase()
    {
        return database;
    }

    /**
     * Returns contacts whose contact_type matches type and whose deleted marker is not 1, after
     * passing them to ContactUtils.sortContacts. When nothing matches or the cursor is null, an
     * empty list comes back, never null.
     */
    public final List loadContactsByType(String type)
    {
        // A row whose marker is NULL is excluded too, because in SQL NULL != '1' is not true.
        Cursor cursor = database.query("contact_table", null, "contact_type = ? and contact_is_deleted != ? ", new String[] {
            type, "1"
        }, null, null, null);
        List list = new ArrayList();
        if(cursor != null)
        {
            if(cursor.getCount() > 0)
            {
                // moveToNext starts before the first row, so the loop visits each row once; the
                // getCount check only skips the loop when the result is empty.
                while(cursor.moveToNext())
                {
                    String id = cursor.getString(cursor.getColumnIndex("contact_id"));
                    String account = cursor.getString(cursor.getColumnIndex("contact_account"));
                    String name = cursor.getString(cursor.getColumnIndex("contact_name"));
                    String mobile = cursor.getString(cursor.getColumnIndex("contact_mobile"));
                    String namePinyin = cursor.getString(cursor.getColumnIndex("contact_namepy"));
                    String avatar = cursor.getString(cursor.getColumnIndex("contact_avatar"));
                    String note = cursor.getString(cursor.getColumnIndex("contact_note"));
                    String notePinyin = cursor.getString(cursor.getColumnIndex("contact_notepy"));
                    int contactType = cursor.getInt(cursor.getColumnIndex("contact_type"));
                    // 0 is passed in place of the stored marker; rows marked 1 were already
                    // filtered out by the query.
                    Participant participant = new Participant(id, account, name, mobile, namePinyin, avatar, note, notePinyin, contactType, 0);
                    list.add(participant);
                }
            }
            // The cursor is closed only when it is non-null; the sort below runs on the list
            // either way.
            cursor.close();
        }
        ContactUtils.sortContacts(list);
        return list;
    }

    /**
     * Plain insert of one row. Each column must stay paired with the constructor position the
     * loaders read it back into; for example, account goes to contact_account, which is the
     * second argument.
     */
    public final void saveContact(Participant participant)
    {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("contact_id", participant.participantId);
        contentvalues.put("contact_account", participant.account);
        contentvalues.put("contact_name", participant.name);
        contentvalues.put("contact_mobile", participant.mobile);
        contentvalues.put("contact_namepy", participant.namePinyin);
        contentvalues.put("contact_avatar", participant.avatar);
        contentvalues.put("contact_note", participant.displayName);
        contentvalues.put("contact_notepy", participant.sortName);
        contentvalues.put("contact_type", Integer.valueOf(participant.type));
        contentvalues.put("contact_is_deleted", Integer.valueOf(participant.flag));
        database.insert("contact_table", null, contentvalues);
    }

    /**
     * Looks up one row by contact_id whatever its deleted marker is. A null id yields a
     * Participant of empty strings and zeros, while an id with no row yields null, so callers must
     * handle both cases.
     */
    public final Participant getContactById(String id)
    {
        Participant participant = null;
        if(id == null)
        {
            return new Participant("", "", "", "", "", "", "", "", 0, 0);
        } else
        {
            Cursor cursor = database.query("contact_table", null, "contact_id = ? ", new String[] {
                id
            }, null, null, null);
            // Only the first matching row is read; if several rows share the id, the rest are
            // ignored.
            if(cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                String account = cursor.getString(cursor.getColumnIndex("contact_account"));
                String name = cursor.getString(cursor.getColumnIndex("contact_name"));
                String mobile = cursor.getString(cursor.getColumnIndex("contact_mobile"));
                String namePinyin = cursor.getString(cursor.getColumnIndex("contact_namepy"));
                String avatar = cursor.getString(cursor.getColumnIndex("contact_avatar"));
                String note = cursor.getString(cursor.getColumnIndex("contact_note"));
                String notePinyin = cursor.getString(cursor.getColumnIndex("contact_notepy"));
                int type = cursor.getInt(cursor.getColumnIndex("contact_type"));
                int deleted = cursor.getInt(cursor.getColumnIndex("contact_is_deleted"));
                // Unlike the list loaders, the stored contact_is_deleted value is passed as the
                // last argument, so a marked contact still comes back carrying 1.
                participant = new Participant(id, account, name, mobile, namePinyin, avatar, note, notePinyin, type, deleted);
            }
            if(cursor != null)
                cursor.close();
            return participant;
        }
    }

    /**
     * Same row mapping as loadContactsByType but across every type; rows whose marker is 1 or NULL
     * are excluded, and the result is sorted.
     */
    public final List loadAllContacts()
    {
        Cursor cursor = database.query("contact_table", null, "contact_is_deleted != ?", new String[] {
            "1"
        }, null, null, null);
        List list = new ArrayList();
        if(cursor != null)
        {
            if(cursor.getCount() > 0)
            {
                while(cursor.moveToNext()) 
                {
                    String id = cursor.getString(cursor.getColumnIndex("contact_id"));
                    String account = cursor.getString(cursor.getColumnIndex("contact_account"));
                    String name = cursor.getString(cursor.getColumnIndex("contact_name"));
                    String mobile = cursor.getString(cursor.getColumnIndex("contact_mobile"));
                    String namePinyin = cursor.getString(cursor.getColumnIndex("contact_namepy"));
                    String avatar = cursor.getString(cursor.getColumnIndex("contact_avatar"));
                    String note = cursor.getString(cursor.getColumnIndex("contact_note"));
                    String notePinyin = cursor.getString(cursor.getColumnIndex("contact_notepy"));
                    int type = cursor.getInt(cursor.getColumnIndex("contact_type"));
                    Participant participant = new Participant(id, account, name, mobile, namePinyin, avatar, note, notePinyin, type, 0);
                    list.add(participant);
                }
            }
            cursor.close();
        }
        ContactUtils.sortContacts(list);
        return list;
    }

    /**
     * Physically removes every row, including rows that are only marked deleted.
     */
    public final void clearContacts()
    {
        database.delete("contact_table", null, null);
    }

    /**
     * Hard delete by id; by contrast, markContactDeleted keeps the row and only sets its marker.
     */
    public final void deleteContactById(String s)
    {
        database.delete("contact_table", "contact_id = ?", new String[] {
            s
        });
    }

    /**
     * Matches on contact_mobile, which saveContact fills from participant.mobile.
     */
    public final void deleteContactByMobile(String s)
    {
        database.delete("contact_table", "contact_mobile = ?", new String[] {
            s
        });
    }

    /**
     * Soft delete: the row stays and contact_is_deleted becomes 1, which hides it from both list
     * loaders but not from getContactById. An id with no row updates nothing.
     */
    public final void markContactDeleted(String s)
    {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("contact_is_deleted", Integer.valueOf(1));
        database.update("contact_table", contentvalues, "contact_id = ? ", new String[] {
            s
        });
    }

    /**
     * Assigned once in the constructor; every query, insert, update and delete in this class goes
     * through it.
     */
    private SQLiteDatabase database;
}
