/*
 * Checks how DownloadTaskBean changes state in the greenDAO database. Inserting a task gives it
 * status 0 and a file expiry in the future. changeState accepts or refuses a move depending on the
 * current status, and stores accepted ones. rebuildTimeout picks up a pause whose time has run
 * out, and renew resets a task. stored reloads every value from the database rather than from the
 * entity in memory.
 */
package com.teldetor.sdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.HboTestBase;
import com.teldetor.sdk.greendao.DownloadTaskBean;
import com.teldetor.sdk.greendao.DownloadTaskBeanDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadTaskBeanTest extends HboTestBase {

    private static DownloadTaskBean stored(DownloadTaskBean task) {
        DownloadTaskBeanDao dao = HboSdk.getDaoSession().getDownloadTaskBeanDao();
        // Without detachAll, load would return the same cached entity instead of reading the row
        // again.
        dao.detachAll();
        return dao.load(task.getId());
    }

    @Test
    public void stateChangesFollowTheAllowedStatesAndAreStored() {
        DownloadTaskBean task = new DownloadTaskBean();
        task.setContentId("M1");
        task.setDownloadExpiryMillisecond(1000);
        task.setTimeoutPaused(60_000);
        DbUtils.insertDownloadTask(task);
        assertEquals(0, stored(task).getStatus());
        assertTrue(stored(task).getFileExpirationTime() > System.currentTimeMillis());

        // The first call's trailing values leave out the current status 0; it is refused and
        // changes nothing. The second lists 0 and moves the task to 3 at 10 %.
        assertFalse(task.changeState(10f, 4, 2));
        assertEquals(0, task.getStatus());
        assertTrue(task.changeState(10f, 3, 0, 2));
        DownloadTaskBean paused = stored(task);
        assertEquals(3, paused.getStatus());
        assertEquals(10f, paused.getDownloadPercentage(), 0);
        // Pausing sets a paused expiry in the future, from the 60,000 set above.
        assertTrue(paused.getPausedExpirationTime() > System.currentTimeMillis());

        // a pause that has run out makes the task time out
        paused.setPausedExpirationTime(System.currentTimeMillis() - 1);
        assertEquals(1, DbUtils.rebuildTimeout().size());
        // Moving from 3 to 4 stores a completion time, after which rebuildTimeout finds nothing.
        assertTrue(paused.changeState(100f, 4, 3));
        assertTrue(stored(task).getDownloadCompleteTime() > 0);
        assertTrue(DbUtils.rebuildTimeout().isEmpty());

        DownloadTaskBean finished = stored(task);
        // renew puts status 0 and 0 % back into the database.
        finished.renew();
        assertEquals(0, stored(task).getStatus());
        assertEquals(0f, stored(task).getDownloadPercentage(), 0);
    }
}
