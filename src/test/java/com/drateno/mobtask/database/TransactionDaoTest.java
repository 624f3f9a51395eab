/*
 * Queues one SyncRequest through TransactionDao under Robolectric, reads it back at index 0 field
 * by field, then deletes it by the sendType read back and expects the queue to be empty.
 */
package com.drateno.mobtask.database;

import static org.junit.Assert.assertEquals;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.model.SyncRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransactionDaoTest {

    @Test
    public void queuedRequestComesBackWithItsFields() {
        TransactionDao dao = new TransactionDao(RuntimeEnvironment.getApplication());
        // The op code is stored as the enum's ordinal, so the round trip compares plain ints.
        int op = ApiEndpoint.EDIT_SUBTASK_PROGRESS.ordinal();
        dao.addTransaction(new SyncRequest("u1", "40", op, "main-1", "sub-1"));

        assertEquals(1, dao.count());
        SyncRequest back = dao.getTransaction(0);
        assertEquals("u1", back.userId);
        assertEquals("40", back.content);
        assertEquals(op, back.opCode);
        assertEquals("main-1", back.taskId);
        assertEquals("sub-1", back.parentId);

        // The row is deleted by the sendType of the request read back, not of the one queued, and
        // the count falling to 0 shows that this key names the stored row.
        dao.deleteTransaction(back.sendType);
        assertEquals(0, dao.count());
    }
}
