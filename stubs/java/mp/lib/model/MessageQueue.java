// Stand-in for the payment SDK's mp.lib.model.MessageQueue: the payments stored in
// MessagesDbHelper's "messages" table.
package mp.lib.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import mp.lib.DatabaseManager;

public final class MessageQueue {
    private final DatabaseManager manager;

    public MessageQueue(Context context) {
        manager = DatabaseManager.getInstance(context);
    }

    public int size() {
        try {
            return (int) DatabaseUtils.queryNumEntries(manager.getDatabase(), "messages");
        } finally {
            manager.close();
        }
    }

    public Message[] getMessages() {
        List<Message> messages = new ArrayList<Message>();
        try (Cursor c = manager.getDatabase().query("messages", new String[] { "id", "service_id", "user_id",
                "product", "product_type", "pricecode", "billing_status", "optin_status", "created_at",
                "price_amount", "price_currency" }, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                Message m = new Message.Builder(c.getString(1), c.getString(2), c.getLong(0))
                        .setProduct(c.getString(3), c.getInt(4)).setPricecode(c.getString(5)).build();
                m.status = c.getInt(6);
                m.doubleOptIn = c.getInt(7);
                m.createdAt = c.getLong(8);
                m.price = c.getString(9);
                m.currency = c.getString(10);
                messages.add(m);
            }
        } finally {
            manager.close();
        }
        return messages.toArray(new Message[0]);
    }

    /** Drops the payments in a final state (billed or failed). */
    public void clearCompleted() {
        try {
            manager.getDatabase().delete("messages", "billing_status != ?", new String[] { "1" });
        } finally {
            manager.close();
        }
    }
}
