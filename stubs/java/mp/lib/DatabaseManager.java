// Stand-in for the payment SDK's mp.lib.DatabaseManager: one shared MessagesDbHelper, its database
// opened by getDatabase() and closed when every getDatabase() has been matched by close().
package mp.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseManager {
    private static DatabaseManager instance;
    private final MessagesDbHelper helper;
    private int openCount;

    private DatabaseManager(Context context) {
        helper = new MessagesDbHelper(context);
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized SQLiteDatabase getDatabase() {
        openCount++;
        return helper.getWritableDatabase();
    }

    public synchronized void close() {
        if (openCount > 0 && --openCount == 0) {
            helper.close();
        }
    }
}
