/*
 * Seeds four tasks and checks that getTasksByDeleteState keeps only rows in the asked state. It
 * also checks the order: deadlines still ahead come first, nearest first, and passed deadlines
 * come after them.
 */
package com.drateno.mobtask.database;

import static org.junit.Assert.assertEquals;

import com.drateno.mobtask.model.TaskRecord;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskDaoTest {

    @Test
    public void listsTasksOfOneStateWithOpenDeadlinesFirst() {
        TaskDao dao = new TaskDao(RuntimeEnvironment.getApplication());
        // Every row is removed first, so the counts of 3 and 1 depend only on the tasks inserted
        // here.
        dao.deleteAll();
        long now = System.currentTimeMillis();
        // From now, past is 60000 ms earlier, soon is 60000 ms later and later is 120000 ms later.
        // Expected order is soon, later, then past, even though past is the earliest time.
        String past = String.valueOf(now - 60000), soon = String.valueOf(now + 60000),
                later = String.valueOf(now + 120000);
        dao.insertTask("t-late", "Later", 0, "1", 1, "", "u1", "u1", "0", 0, "1", "2", 0, later, later);
        dao.insertTask("t-soon", "Soon", 0, "1", 1, "", "u1", "u1", "0", 0, "1", "2", 0, soon, soon);
        dao.insertTask("t-over", "Overdue", 0, "1", 1, "", "u1", "u1", "0", 0, "1", "2", 0, past, past);
        // This row is in state 3, so the state-1 query skips it and countByDeleteState(3) finds
        // exactly this one.
        dao.insertTask("t-gone", "Deleted", 0, "1", 3, "", "u1", "u1", "0", 0, "1", "2", 0, soon, soon);

        List tasks = dao.getTasksByDeleteState(1);
        assertEquals(3, tasks.size());
        assertEquals("t-soon", ((TaskRecord) tasks.get(0)).getTaskId());
        assertEquals("t-late", ((TaskRecord) tasks.get(1)).getTaskId());
        assertEquals("t-over", ((TaskRecord) tasks.get(2)).getTaskId());
        assertEquals(1, dao.countByDeleteState(3));
    }
}
