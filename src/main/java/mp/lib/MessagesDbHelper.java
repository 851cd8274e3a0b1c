/*
 * Creates and versions the SQLite file that holds one row per payment message in a single
 * "messages" table. When the stored version is older, onUpgrade drops the table and rebuilds it,
 * so stored rows are lost rather than migrated.
 */
package mp.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class MessagesDbHelper extends SQLiteOpenHelper {
    // Changing the version resets the database
    private static final int VERSION = 6;
    private static final String DATABASE_NAME = "fortumo.db";

    public MessagesDbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // billing_status holds 1 pending, 2 successful or 3 failed, as the status service reads
        // it. AUTOINCREMENT keeps ids of deleted rows from being reused.
        db.execSQL("CREATE TABLE messages ("
                + "id INTEGER NOT NULL PRIMARY KEY ASC AUTOINCREMENT,"
                + "service_id VARCHAR(32) NOT NULL,"
                + "app_id VARCHAR(32) NOT NULL,"
                + "user_id VARCHAR(256) NOT NULL,"
                + "shortcode VARCHAR(64) NOT NULL,"
                + "keyword VARCHAR(64) NOT NULL,"
                + "pricecode VARCHAR(64),"
                + "product VARCHAR(64),"
                + "service_name VARCHAR(64),"
                + "billing_status INTEGER NOT NULL,"
                + "optin_status INTEGER NOT NULL,"
                + "optin_keyword VARCHAR(256),"
                + "optin_shortcode VARCHAR(64),"
                + "created_at INTEGER NOT NULL,"
                + "updated_at INTEGER NOT NULL,"
                + "product_type INTEGER NOT NULL DEFAULT 0,"
                + "credit_name VARCHAR(256),"
                + "credit_amount VARCHAR(256),"
                + "price_currency VARCHAR(256),"
                + "price_amount VARCHAR(256),"
                + "optin_mtpattern VARCHAR(256) DEFAULT NULL,"
                + "optin_mopattern VARCHAR(256) DEFAULT NULL,"
                + "confirm_pattern VARCHAR(256) DEFAULT NULL,"
                + "failed_pattern VARCHAR(256) DEFAULT NULL,"
                + "sku VARCHAR(256) DEFAULT NULL,"
                + "request_id VARCHAR(128) DEFAULT NULL"
                + ");");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version arguments are not used: every older version ends with an empty table in the
        // current layout.
        db.execSQL("DROP TABLE IF EXISTS messages");
        onCreate(db);
    }
}
