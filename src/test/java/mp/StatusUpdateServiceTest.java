/*
 * Seeds the payment messages table with three rows of different age and billing status and runs
 * StatusUpdateService's work once on the test thread. It then checks which rows MessageQueue still
 * returns and which toast was shown.
 */
package mp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;


import mp.lib.DatabaseManager;
import mp.lib.model.Message;
import mp.lib.model.MessageQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusUpdateServiceTest {

    /**
     * Inserts one messages row with the given id, billing status and creation time, which also
     * serves as the update time; the other columns hold fixed filler values.
     */
    private static void store(SQLiteDatabase db, long id, int status, long createdAt) {
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("service_id", "svc");
        v.put("app_id", "");
        v.put("user_id", "user");
        v.put("shortcode", "");
        v.put("keyword", "");
        v.put("billing_status", status);
        v.put("optin_status", 0);
        v.put("created_at", createdAt);
        v.put("updated_at", createdAt);
        db.insert("messages", null, v);
    }

    @Test
    public void failsAPendingPaymentOlderThan36HoursAndClearsCompletedOnes() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        DatabaseManager dbm = DatabaseManager.getInstance(context);
        SQLiteDatabase db = dbm.getDatabase();
        // 37 hours is 37 × 3,600,000 = 133,200,000 ms, which is past the 36-hour limit.
        store(db, 1, 1, now - 37L * 60 * 60 * 1000); // pending, too old
        // One minute old, well inside the limit, so this row must be left as it is.
        store(db, 2, 1, now - 60 * 1000);            // pending, recent
        store(db, 3, 2, now - 60 * 1000);            // billed
        dbm.close();

        // onHandleIntent is called directly, so the work runs synchronously on the test thread
        // instead of on the IntentService worker.
        Robolectric.setupService(StatusUpdateService.class).onHandleIntent(new Intent());
        // Runs the work posted to the main thread, such as the toast, before the results are read.
        shadowOf(Looper.getMainLooper()).idle();

        Message[] left = new MessageQueue(context).getMessages();
        // Rows 1 and 3 are gone; only row 2, pending and one minute old, stays.
        assertEquals(1, left.length);
        assertEquals(2L, left[0].getPaymentId());
        assertEquals(1, left[0].getBillingStatus());
        // The old one was told to the app as failed before it was cleared.
        assertEquals("Billing Status: Failed", ShadowToast.getTextOfLatestToast());
    }
}
