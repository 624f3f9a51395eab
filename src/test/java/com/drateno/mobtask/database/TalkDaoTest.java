/*
 * Stores one chat message through TalkDao and reads it back by task id. It checks that each stored
 * field comes back, and that the existence and unread-count queries see the row. Several getters
 * read fields set under other names: the user id comes back as the sender id, the user name as the
 * nickname, the thumbnail URL as the image URL and the status as the state.
 */
package com.drateno.mobtask.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drateno.mobtask.model.UserProfile;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TalkDaoTest {

    @Test
    public void storedMessageReadsBackWithEveryStoredField() {
        // All tables are cleared first, so the single-row size and the unread count of 1 cannot
        // include rows from other tests.
        TaskDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables();
        TalkDao dao = new TalkDao(RuntimeEnvironment.getApplication());
        UserProfile msg = new UserProfile();
        msg.setTaskId("t1");
        msg.setMessageId("c7");
        msg.setContent("http://img.example/full.jpg");
        msg.setType(1);
        msg.setTime("1418000000000");
        msg.setUserId("u2");
        msg.setUserName("Ann");
        msg.setAvatar("http://img.example/ann.jpg");
        msg.setThumbnailUrl("http://img.example/thumb.jpg");
        msg.setStatus(0);
        // One unread message in task t1 gives an unread count of 1 below.
        msg.setUnread(1);
        dao.insertMessage(msg);

        List messages = dao.listByTask("t1");
        assertEquals(1, messages.size());
        UserProfile back = (UserProfile) messages.get(0);
        assertEquals("t1", back.getTaskId());
        assertEquals("c7", back.getMessageId());
        assertEquals("http://img.example/full.jpg", back.getContent());
        assertEquals(1, back.getType());
        assertEquals("1418000000000", back.getTime());
        assertEquals("u2", back.getSenderId());
        assertEquals("Ann", back.getNickname());
        assertEquals("http://img.example/ann.jpg", back.getAvatar());
        assertEquals("http://img.example/thumb.jpg", back.getImageUrl());
        assertEquals(0, back.getState());
        assertTrue(dao.exists("c7"));
        assertEquals(1, dao.countUnread("t1"));
    }
}
