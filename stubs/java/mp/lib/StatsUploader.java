// Stand-in for the payment SDK's mp.lib.StatsUploader. The stats server is outside: nothing is
// sent and nothing is kept, so the pending-stats file never exists.
package mp.lib;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;

public final class StatsUploader {
    public static File getStatsFile(Context context) {
        return new File(context.getFilesDir(), "mp_stats.json");
    }

    public void upload(Context context, JSONObject session) {
    }
}
