/*
 * Checks the ORM's save and query calls against two entity types under Robolectric. Each test
 * initializes the ORM on a fresh application and saves rows directly. It then reads them back with
 * where and orderBy filters and compares local ids and field values. The expected counts assume
 * the tables start empty: the first save is expected to get id 1, and an empty table is expected
 * to give null.
 */
package com.garralia.ormdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrodex.android.security.shredderenterprise.entities.IDetailsEntity;
import com.jalrodex.android.security.shredderenterprise.entities.UStaticEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/** The app's records through the calls its screens and services make. */
@RunWith(RobolectricTestRunner.class)
public class EntityQueryTest {

    @Before
    public void openDatabase() {
        ORMDroidApplication.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Saves one report row with the given entry time in milliseconds and the two flags, and
     * returns it with its assigned local_id.
     */
    private static UStaticEntity report(long time, int deleted, int uploaded) {
        UStaticEntity e = new UStaticEntity();
        e.entryTime = new Date(time);
        e.isDeletedRequested = deleted;
        e.isUploaded = uploaded;
        e.save();
        return e;
    }

    @Test
    public void secondSaveUpdatesTheSameRow() {
        UStaticEntity stats = new UStaticEntity();
        stats.operationStatus = "Cancelled";
        stats.save();
        int id = stats.local_id;
        assertEquals(1, id);
        stats.operationStatus = "Completed";
        // A second save on the same object must update its row, so the table still holds one row
        // with the new status.
        stats.save();

        List<UStaticEntity> rows = Entity.query(UStaticEntity.class).executeMulti();
        assertEquals(1, rows.size());
        assertEquals(id, stats.local_id);
        UStaticEntity read = Entity.query(UStaticEntity.class).where("local_id=" + id).execute();
        assertEquals("Completed", read.operationStatus);
    }

    @Test
    public void reportLogListsNewestFirstAndUploadTakesOldestFirst() {
        UStaticEntity middle = report(2000, 0, 0);
        UStaticEntity newest = report(3000, 0, 1);
        // This row has a delete requested, so the log filter drops it. It is still unuploaded.
        report(4000, 1, 0);
        UStaticEntity oldest = report(1000, 0, 0);

        List<UStaticEntity> log = Entity.query(UStaticEntity.class).where("isDeletedRequested=0")
                .orderBy(true, new String[]{"entryTime"}).executeMulti();
        assertEquals(3, log.size());
        assertEquals(newest.local_id, log.get(0).local_id);
        assertEquals(middle.local_id, log.get(1).local_id);
        assertEquals(oldest.local_id, log.get(2).local_id);

        // The unuploaded rows are at 2000, 4000 and 1000. Ascending order with execute returns the
        // first of them, 1000.
        UStaticEntity next = Entity.query(UStaticEntity.class).where("isUploaded=0").orderBy(false, "entryTime").execute();
        assertEquals(oldest.local_id, next.local_id);
        assertEquals(1000, next.entryTime.getTime());
    }

    @Test
    public void installDetailsKeepDateAndUserId() {
        IDetailsEntity details = new IDetailsEntity();
        details.emailId = "user@example.org";
        // The millisecond part and a user id above Integer.MAX_VALUE check that the date and long
        // columns round-trip without truncation.
        details.installTime = new Date(1_600_000_000_123L);
        details.userid = 5_000_000_000L;
        details.save();

        IDetailsEntity read = Entity.query(IDetailsEntity.class).execute();
        assertEquals(details.installTime, read.installTime);
        assertEquals(5_000_000_000L, read.userid);
        assertEquals("user@example.org", read.emailId);
        assertEquals(details.local_id, read.local_id);
    }

    @Test
    public void noMatchGivesNull() {
        // With the table empty, execute gives null rather than throwing.
        assertNull(Entity.query(IDetailsEntity.class).execute());
        report(1000, 0, 1);
        // The only row is uploaded, so the filter matches nothing.
        assertNull(Entity.query(UStaticEntity.class).where("isUploaded=0").orderBy(false, "entryTime").execute());
    }
}
